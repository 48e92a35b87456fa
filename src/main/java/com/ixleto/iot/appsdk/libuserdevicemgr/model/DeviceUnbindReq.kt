package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 设备解绑请求参数
 *
 * @property iotId 设备iot_id，必填项。
 */
data class DeviceUnbindReq(val iotId: String)
