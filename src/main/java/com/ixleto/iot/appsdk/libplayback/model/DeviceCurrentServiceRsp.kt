/*
 * Describes a device's current service: status is required, and every other field may be null.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class DeviceCurrentServiceRsp(
    val status: Int,

    val commodityName: String?,

    val recordType: Int?,

    val lifecycle: Int?,

    val months: Int?,

    val startTime: Long?,

    val endTime: Long?
)
