package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 扫码绑定返回
 *
 * @param bindTraceId 绑定的 Trace ID
 */
class ScanQuickBindResp(
    iotId: String,
    val bindTraceId: String,
    categoryKey: String?,
    pageRouterUrl: String?,
    productKey: String?,
    deviceName: String?
) : UserBindDeviceByTokenResp(iotId, categoryKey, pageRouterUrl, productKey, deviceName)
