package com.ixleto.iot.appsdk.libplayback.model

/**
 * 录像月查询
 */
data class SDCardRecordMonthQueryReq(
    /**
     * 录像的产品标识
     */
    var productKey: String,

    /**
     * 录像的设备标识
     */
    var deviceName: String,

    /**
     * 四位数的年号
     */
    var year: Int,

    /**
     * 月份，范围：1-12
     */
    var month: Int
)
