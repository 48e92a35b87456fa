/*
 * Sends the given QuickBindDeviceReq to the quick-bind endpoint, expecting a ScanQuickBindResp,
 * and reports exactly one outcome to the wrapper once the suspend call returns.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QuickBindDeviceReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ScanQuickBindResp

/**
 * 发送"设备绑定"接口请求
 */
class QrcodeQuickBindAction(
    private val request: QuickBindDeviceReq,
    private val wrapper: IoTCallbackWrapper,
) {
    suspend operator fun invoke() {
        val rsp =
            GatewayAPIUtil.authRequest(
                "/client/qrcode/quick/bind",
                request,
                ScanQuickBindResp::class.java,
                3
            )
        rsp.error?.let {
            // The error decides the branch; the request is handed over without a null check.
            wrapper.onFailure(rsp.request, it)
        } ?: let {
            // Reached only without an error; request and response must both be non-null here or
            // this throws.
            wrapper.onResponse(rsp.request!!, rsp.response!!)
        }
    }
}
