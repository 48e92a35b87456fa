package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

/**
 * 获取云上设备列表返回参数
 */
data class DeviceListResp (
    val pageNo: Int = 1,
    val pageSize: Int = 100,
    val total: Int = 0,
    val data: List<DeviceInfo>
): Serializable
