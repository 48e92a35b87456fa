/*
 * Holds a property value string with its time and unit, all nullable.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingPropertyValue(
    var value: String?,
    var time: Long?,
    var unit: String?,
)
