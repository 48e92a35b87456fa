/*
 * Refreshes the login token through an unauthenticated gateway call, built on RequestSampleCache
 * with CACHE_ONLY mode and two 15-second values. refreshToken wraps the token in a parameter map
 * for the inherited request; doRequest performs the network call and getCacheKey supplies the key.
 */
package com.ixleto.iot.appsdk.libaccount

import com.ixleto.iot.appsdk.libaccount.model.UserLoginResp
import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter

/**
 * 刷新用户token请求，请求成功后返回的token信息于UserLoginResp
 */
internal class RefreshUserToken : RequestSampleCache<IoTResponse>(
    RequestSampleCache.CacheMode.CACHE_ONLY, 15_000L, 15_000L
) {

    private val tag: String = "RefreshUserToken"

    override fun getNewTag(): String {
        return tag
    }

    suspend fun refreshToken(refreshToken: String): IoTResponse? {
        return request(mapOf("refreshToken" to refreshToken))
    }

    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {
        // The response data is parsed as UserLoginResp.
        val result = GatewayAPIUtil.noAuthRequest(
            "/client/account/token/refresh",
            params,
            UserLoginResp::class.java,
            null,
            3
        )

        // Null when the gateway result carries no response.
        return result.response
    }

    /**
     * The key ignores params: it is appKey followed by userId, so every refresh for the same app
     * and user shares one key.
     */
    override suspend fun getCacheKey(params: Map<*, *>): String {
        return IoTCfgCenter.appKey + IoTUserInfoCenter.userId
    }
}
