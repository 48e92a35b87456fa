/*
 * Supplies the hooks a RequestSampleCache uses for thing-info responses. doRequest fetches through
 * an authenticated gateway call, and getCacheKey keys entries by the iotId parameter. removeCache
 * writes null for one iotId.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libthing.model.ThingInfo

class ThingInfoCache : RequestSampleCache<IoTResponse?>() {
    /**
     * Returned unchanged by getNewTag.
     */
    private val cacheTag: String = "ThingInfoCache"

    /**
     * Fetches thing info through an authenticated gateway request. The result is an
     * IoTSuspendResponse, and its inner response is returned.
     */
    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {
        return GatewayAPIUtil.authRequest(
            "/client/thing/info/get", params,
            ThingInfo::class.java
        ).response
    }

    /**
     * The iotId entry must be a non-null String, or the cast throws.
     */
    override suspend fun getCacheKey(params: Map<*, *>): String? {
        params.let {
            return params["iotId"] as String;
        };
    }

    override fun getNewTag(): String {
        return cacheTag;
    }

    /**
     * params must be non-null, and its iotId must be a String.
     */
    suspend fun removeCache(params: Map<*, *>?) {
        updateCache(params!!["iotId"] as String, null)
    }
}
