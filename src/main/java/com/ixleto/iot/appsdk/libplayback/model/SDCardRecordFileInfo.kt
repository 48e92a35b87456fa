package com.ixleto.iot.appsdk.libplayback.model

/**
 * 录像回放文件信息
 */
data class SDCardRecordFileInfo(
    /**
     * 录像文件名
     */
    var filename: String,

    /**
     * 录像文件大小，单位：Byte
     */
    var fileSize: Long,

    /**
     * 录像类型
     */
    var recordType: Int,

    /**
     * 录像开始时间，毫秒单位的时间戳
     */
    var beginTime: Long,

    /**
     * 录像结束时间，毫秒单位的时间戳
     */
    var endTime: Long
)
