/*
 * Fetches a per-device signaling service address through RequestSampleCache in CACHE_FIRST mode.
 * doRequest finds the device's current region with RegionManager, takes its gateway host, and
 * posts the request parameters to the device assign path. The response is parsed as
 * SignalingAddressResp.
 */
package com.ixleto.iot.appsdk.libsignaling.http

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp

/**
 * Desc: 按设备地域缓存分配的信令服务地址
 */
internal open class DeviceSignalingCache : RequestSampleCache<IoTResponse>(
    RequestSampleCache.CacheMode.CACHE_FIRST,
    5000
) {

    override suspend fun doRequest(requestParameter: Map<*, *>): IoTResponse? {
        return requestAssignAddress(requestParameter)
    }

    /**
     * Region takes priority over iotId. For example, {iotId=d1, region=r1} keys as r1, so every
     * device in r1 shares that entry, while {iotId=d1} keys as d1. The iotId cast runs first, so a
     * missing or non-String iotId throws.
     */
    final override suspend fun getCacheKey(requestParameter: Map<*, *>): String {
        val iotId = requestParameter["iotId"] as String
        val region = requestParameter["region"] as String?
        return region ?: iotId
    }

    override fun getNewTag(): String {
        return DeviceSignalingCache.TAG
    }

    private suspend fun requestAssignAddress(requestParameter: Map<*, *>): IoTResponse? {
        val iotId = requestParameter["iotId"] as String
        val region = requestParameter["region"] as? String

        // If no region is resolved or it has no gateway entry, the method returns null without
        // making a network call.
        val domain = RegionManager.getCurrentRegion(iotId, region)?.gatewayHost
            ?: return null

        val protocol = domain.protocol
        val host = domain.domain

        val path = "/client/thing/signaling/services/assign"
        // The whole parameter map is sent unchanged, including iotId and region.
        return GatewayAPIUtil.authRequest(
            protocol,
            host,
            path,
            requestParameter,
            SignalingAddressResp::class.java,
            3
        ).response
    }

    private companion object {
        const val TAG = "b"
    }

}
