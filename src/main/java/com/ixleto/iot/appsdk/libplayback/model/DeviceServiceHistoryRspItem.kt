/*
 * Holds one service-history entry; unlike DeviceCurrentServiceRsp, every field here is non-null.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class DeviceServiceHistoryRspItem(
    val commodityName: String,

    val recordType: Int,

    val lifecycle: Int,

    val months: Int,

    val startTime: Long,

    val endTime: Long
)
