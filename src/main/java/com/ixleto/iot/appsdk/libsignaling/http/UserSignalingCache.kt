/*
 * Fetches the signaling address assigned to the user through RequestSampleCache in CACHE_FIRST
 * mode. doRequest posts the parameters to the user assign path and returns the parsed
 * SignalingAddressResp.
 */
package com.ixleto.iot.appsdk.libsignaling.http

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp

/**
 * Desc: 缓存按用户分配的信令服务地址
 */
internal class UserSignalingCache : RequestSampleCache<IoTResponse>(
    RequestSampleCache.CacheMode.CACHE_FIRST,
    5000
) {

    override suspend fun doRequest(requestParameter: Map<*, *>): IoTResponse? {
        val path = "/client/signaling/services/assign"
        // Unlike the device cache, this call passes no protocol or host.
        val resp = GatewayAPIUtil.authRequest(
            path,
            requestParameter,
            SignalingAddressResp::class.java,
            3
        )
        return resp.response
    }

    override suspend fun getCacheKey(requestParameter: Map<*, *>): String {
        // The key is constant, so every parameter map reads and fills the same single cache entry.
        return "UserSignalingCache"
    }

    override fun getNewTag(): String {
        return UserSignalingCache.TAG
    }

    private companion object {
        const val TAG = "c"
    }

}
