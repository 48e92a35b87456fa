/*
 * Holds a record query for one device over a time span, with a page size and optional type
 * filters.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class RecordQueryReq(var iotId: String, var beginTime: Long, var endTime: Long, var pageSize: Int) {
    var recordType: Int? = null
    var streamType: Int? = null
    /**
     * Built once from the constructor values, so later changes to beginTime or endTime do not
     * update it.
     */
    private val timeRange: TimeRange = TimeRange(beginTime, endTime)

    /**
     * Sets the page size to 1000.
     */
    constructor(iotId: String, beginTime: Long, endTime: Long) : this(iotId, beginTime, endTime, 1000)
}
