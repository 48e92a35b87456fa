/*
 * Wraps a list of ThingEvent values in one response object.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingEventGetRsp(
    val dataList: List<ThingEvent>
)
