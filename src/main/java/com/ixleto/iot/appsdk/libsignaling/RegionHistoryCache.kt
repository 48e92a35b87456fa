/*
 * Fetches a device's region history from the gateway through RequestSampleCache in CACHE_FIRST
 * mode and keys cached results by iotId; subclasses replace only the request and keep the key.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.model.RegionHistoryRsp

open class RegionHistoryCache: RequestSampleCache<IoTResponse>(RequestSampleCache.CacheMode.CACHE_FIRST, 15000) {
    private val tag = "RegionHistoryCache"
    override fun getNewTag(): String = tag

    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {
        val res = GatewayAPIUtil.authRequest(
            "/client/thing/region/history", params,
            RegionHistoryRsp::class.java, 3
        )
        return res.response
    }

    /**
     * Final so every subclass uses the same key; a params map without a String iotId makes this
     * cast throw.
     */
    final override suspend fun getCacheKey(params: Map<*, *>): String {
        return params["iotId"] as String
    }
}
