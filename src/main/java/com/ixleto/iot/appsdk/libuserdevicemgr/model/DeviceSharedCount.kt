package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 设备分享者
 *
 * @property nickName 接受者昵称
 * @property iotId 设备编号
 * @property productKey 产品ID || 设备名称
 * @property deviceName 设备名称
 * @property shareCount 分享数量
 */
data class DeviceSharedCount(
    val nickName: String?,
    val iotId: String,
    val productKey: String,
    val deviceName: String,
    var shareCount: Int,
)
