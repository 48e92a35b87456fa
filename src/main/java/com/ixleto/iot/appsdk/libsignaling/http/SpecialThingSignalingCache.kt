/*
 * Requests signaling addresses for special-region devices by reusing the device cache but
 * replacing its request step. It resolves the device's current region, then calls the assign
 * endpoint on that region's gateway host.
 */
package com.ixleto.iot.appsdk.libsignaling.http

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.SpecialRegionManager
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp

/**
 * 特殊设备地址获取
 */
internal class SpecialThingSignalingCache : DeviceSignalingCache() {

    override fun getNewTag(): String = "a"

    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {
        // A missing or non-String iotId makes this cast throw, while region may be absent.
        val iotId = params["iotId"] as String
        val region = params["region"] as? String
        val currentRegion = SpecialRegionManager.getCurrentRegion(iotId, region)
        val response = SpecialGatewayAPIUtil.authRequest(
            currentRegion?.gatewayHost?.protocol,
            currentRegion?.gatewayHost?.domain,
            "/client/thing/signaling/services/assign",
            params,
            SignalingAddressResp::class.java,
            3
        )
        return response.response
    }
}
