/*
 * Holds an event query for one device, named by product key and device name, over a time span with
 * a page size.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class SDCardEventQueryReq(
    var productKey: String,
    var deviceName: String,
    var beginTime: Long,
    var endTime: Long,
    var pageSize: Int
) {
    var eventType: Int? = null
    /**
     * Defaults to 0 unless the caller sets it.
     */
    var compressAck: Int = 0

    /**
     * This body property is left out of equals, hashCode, copy and toString.
     */
    private val timeRange = TimeRange(beginTime, endTime)

    /**
     * Sets the page size to 100, which differs from the 1000 used by RecordQueryReq.
     */
    constructor(productKey: String, deviceName: String, beginTime: Long, endTime: Long) :
        this(productKey, deviceName, beginTime, endTime, 100)
}
