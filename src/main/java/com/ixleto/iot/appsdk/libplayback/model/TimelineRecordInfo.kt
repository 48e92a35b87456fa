/*
 * Serializable record of one recording segment on the playback timeline, with millisecond bounds,
 * type, alarm regions and optional stream, screenshot and description data.
 */
package com.ixleto.iot.appsdk.libplayback.model

import java.io.Serializable

/**
 * 时间轴录像信息
 */
class TimelineRecordInfo(
    /**
     * 录像开始时间，毫秒单位的时间戳
     */
    var beginTime: Long,

    /**
     * 录像结束时间，毫秒单位的时间戳
     */
    var endTime: Long,

    /**
     * 录像类型
     */
    var recordType: Int,

    /**
     * 该录像关联的告警区域编号，如果关联了多个区域，则以逗号分割
     */
    var region: String? = "",

    /**
     * 流类型
     */
    var streamType: Int?,

    /**
     * 截图URL
     */
    var screenshotUrl: String?,

    /**
     * 描述
     */
    var desc: String?
) : Serializable {

    /**
     * Six-argument form for callers without a description; desc becomes null.
     */
    constructor(
        beginTime: Long,
        endTime: Long,
        recordType: Int,
        region: String?,
        streamType: Int?,
        screenshotUrl: String?
    ) : this(beginTime, endTime, recordType, region, streamType, screenshotUrl, null)
}
