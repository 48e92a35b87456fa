package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

/**
 * 通过token绑定响应
 * @property iotId 设备iot id
 * @property categoryKey 品类
 * @property pageRouterUrl 管控面板页
 * @property productKey 产品key
 * @property deviceName 设备名
 */
open class UserBindDeviceByTokenResp(
    val iotId: String,
    val categoryKey: String?,
    val pageRouterUrl: String?,
    val productKey: String?,
    val deviceName: String?
): Serializable
