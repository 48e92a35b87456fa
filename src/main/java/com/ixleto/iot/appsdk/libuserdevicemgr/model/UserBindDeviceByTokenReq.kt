package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 通过token绑定
 * @property productKey 产品key
 * @property deviceName 设备名
 * @property token 绑定token
 * @property origin 绑定端来源
 */
data class UserBindDeviceByTokenReq(
    val productKey: String?,
    val deviceName: String?,
    val token: String,
    val origin: String?
)
