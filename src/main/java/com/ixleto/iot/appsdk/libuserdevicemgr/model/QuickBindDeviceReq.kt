package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

/**
 * 简单快速绑定设备
 *
 * @param productKey 设备的 ProductKey
 * @param deviceName 设备的 DeviceName
 * @param origin 可选字段
 */
open class QuickBindDeviceReq(
    val productKey: String,
    val deviceName: String,
    val origin: String?
) : Serializable
