package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 快速绑定测试级别设备
 */
class UserQuickBindTestDeviceReq(
    productKey: String,
    deviceName: String,
    origin: String?
): QuickBindDeviceReq(productKey, deviceName, origin)
