/*
 * Holds one page of timeline events; nextValid defaults to false and nextEndTime to 0.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class EventQueryRsp(
    var eventList :List<TimelineEventInfo> ,
    var nextValid: Boolean = false,
    var nextEndTime: Long? = 0,
) {
}
