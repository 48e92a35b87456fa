/*
 * A device event record with an identifier, a Long time and a type string.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingEvent(
    val identifier: String,
    val time: Long,
    val type: String
)
