/*
 * Caches the gateway region list in CACHE_FIRST mode for 5 minutes. doRequest fetches the regions
 * through an authenticated call, and one fixed cache key makes every request share a single entry.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.model.RegionAllRsp

open class RegionAllCache :
    RequestSampleCache<IoTResponse>(
        RequestSampleCache.CacheMode.CACHE_FIRST, 5 * 60 * 1000L
    ) {
    override fun getNewTag(): String {
        return tag
    }

    private val tag = "RegionAllCache"

    /**
     * The key ignores params, so differing parameter maps all read and overwrite the same cached
     * response.
     */
    final override suspend fun getCacheKey(params: Map<*, *>): String {
        return getNewTag()
    }

    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {
        val response = GatewayAPIUtil.authRequest(
            "/client/region/all",
            params,
            RegionAllRsp::class.java
        )
        // Returns the wrapped response field, which is whatever the gateway call placed there.
        return response.response
    }
}
