/*
 * Day query for a device's SD card recordings, with its time span validated through TimeRange when
 * the object is built.
 */
package com.ixleto.iot.appsdk.libplayback.model

/**
 * 录像日查询
 */
data class SDCardRecordQueryReq(
    /**
     * 录像的产品标识
     */
    var productKey: String,

    /**
     * 录像的设备标识
     */
    var deviceName: String,

    /**
     * 查询的开始时间，13位毫秒单位的时间戳
     */
    var beginTime: Long,

    /**
     * 查询的结束时间，13位毫秒单位的时间戳
     */
    var endTime: Long,

    /**
     * 每页数量，默认100
     */
    var pageSize: Int
) {

    /**
     * Same request with pageSize fixed at 100.
     */
    constructor(productKey: String, deviceName: String, beginTime: Long, endTime: Long) :
            this(productKey, deviceName, beginTime, endTime, 100)

    /**
     * 是否需要返回回复，默认0
     */
    var compressAck: Int = 0

    /**
     * 录像类型, 默认99
     */
    var recordType: Int = 99

    /**
     * Throws InvalidParameterException from the constructor when endTime - beginTime exceeds 7
     * days; later reassignments of the times are not rechecked.
     */
    private val timeRange: TimeRange = TimeRange(beginTime, endTime)

}
