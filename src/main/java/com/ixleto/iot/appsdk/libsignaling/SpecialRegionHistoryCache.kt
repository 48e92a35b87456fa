/*
 * Uses the same history path, response type and retry argument as RegionHistoryCache but sends
 * them through SpecialGatewayAPIUtil. The cache key is still iotId because getCacheKey is final,
 * and CACHE_FIRST mode is inherited.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.model.RegionHistoryRsp

class SpecialRegionHistoryCache: RegionHistoryCache() {
    private val cacheTag = "SpecialRegionHistoryCache"
    override fun getNewTag(): String = cacheTag

    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {
        val res = SpecialGatewayAPIUtil.authRequest(
            "/client/thing/region/history", params,
            RegionHistoryRsp::class.java, 3
        )
        return res.response
    }
}
