/*
 * Wraps the commodityList of DeviceServiceHistoryRspItem entries in a service-history response.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class DeviceServiceHistoryRsp(
    val commodityList: List<DeviceServiceHistoryRspItem>
)
