/*
 * Holds electric quantity items and a nextValid flag that defaults to false when omitted.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class ElectricQuantityRsp(
    val electricQuantityList: List<ElectricQuantityItem>,
    val nextValid: Boolean = false,
    val nextTime: Long?,
    val productKey: String?,
    val deviceName: String?
)
