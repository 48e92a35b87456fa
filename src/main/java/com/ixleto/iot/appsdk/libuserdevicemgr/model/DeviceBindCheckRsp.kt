package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 设备绑定回复信息
 */
data class DeviceBindCheckRsp(val iotId: String?, val productKey: String, val deviceName: String,val bindStatus: Int)
