/*
 * Sends the given token-bind request to the gateway, expecting a UserBindDeviceByTokenResp, and
 * calls exactly one callback method once the suspend call returns.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserBindDeviceByTokenReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserBindDeviceByTokenResp

/**
 * 发送"TOKEN方式绑定"接口请求
 */
class UserBindDeviceByTokenAction(
    private val request: UserBindDeviceByTokenReq,
    private val callback: IoTCallback,
) {
    suspend operator fun invoke() {
        val rsp =
            GatewayAPIUtil.authRequest(
                "/client/awss/token/user/bind",
                request,
                UserBindDeviceByTokenResp::class.java,
                3
            )
        rsp.error?.let {
            // On error the request is passed on as is and may be null.
            callback.onFailure(rsp.request, it)
        } ?: let {
            // Only an error-free result reaches here; a missing request or response throws instead
            // of calling back.
            callback.onResponse(rsp.request!!, rsp.response!!)
        }
    }
}
