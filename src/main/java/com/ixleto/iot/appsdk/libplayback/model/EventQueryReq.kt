/*
 * Describes an event query for one device over a begin-to-end time window, with a page size and
 * optional event type, identifier and lens filters.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class EventQueryReq(
    var iotId: String,
    var beginTime: Long,
    var endTime: Long,
    var pageSize: Int,
    var eventTypes : List<Int>? = null,
    var identifiers : List<String>? = null,
    var lensId: Int? = null,
){
    /**
     * Built once from the constructor's begin and end times, so later reassignment of those vars
     * leaves it unchanged.
     */
    private val timeRange = TimeRange(beginTime, endTime)

    /**
     * Defaults pageSize to 1000, so EventQueryReq(id, 0, 10) queries pages of 1000 with no filters
     * or lens.
     */
    constructor(iotId: String, beginTime: Long, endTime: Long) : this(iotId, beginTime, endTime, 1000)

    /**
     * Passes null for eventTypes and identifiers, and lensId takes its null default.
     */
    constructor(iotId: String, beginTime: Long, endTime: Long, pageSize: Int) :
        this(iotId, beginTime, endTime, pageSize, null, null)
}
