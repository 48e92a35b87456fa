/*
 * A RequestSampleCache built in CACHE_ONLY mode that stores TSL lookups from the gateway. Each
 * response is parsed as ThingTSL and keyed by device.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libthing.model.ThingTSL

class TSLCache: RequestSampleCache<IoTResponse>(RequestSampleCache.CacheMode.CACHE_ONLY) {
    val tag = "TSLCache"
    override fun getNewTag() = tag

    override suspend fun doRequest(requestData: Map<*, *>): IoTResponse? {
        return (GatewayAPIUtil.authRequest("/client/thing/tsl/getByProductKey", requestData, ThingTSL::class.java)).response
    }

    override suspend fun getCacheKey(requestData: Map<*, *>): String {
        // Plain concatenation: productKey "a1" and deviceName "lamp" give the key "a1lamp". Both
        // values must be Strings, or the cast throws.
        return (requestData["productKey"] as String) + (requestData["deviceName"] as String)
    }
}
