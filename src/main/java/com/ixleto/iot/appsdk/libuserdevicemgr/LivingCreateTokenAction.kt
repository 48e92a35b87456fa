/*
 * Sends the token-creation request with no body, expecting a LivingCreateTokenResp, and reports
 * one outcome to the callback: onFailure when the result carries an error, otherwise onResponse.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LivingCreateTokenResp

/**
 * 发送"委托授权token"接口请求
 */
class LivingCreateTokenAction(private val callback: IoTCallback) {
    suspend operator fun invoke() {
        val rsp = GatewayAPIUtil.authRequest(
            "/client/living/awss/token/create",
            null,
            LivingCreateTokenResp::class.java,
            3
        )
        rsp.error?.let {
            // The request is passed on without a null check, so it may be absent on failure.
            callback.onFailure(rsp.request, it)
        } ?: let {
            // Reached only without an error; request and response must both be non-null here or
            // this throws.
            callback.onResponse(rsp.request!!, rsp.response!!)
        }
    }
}
