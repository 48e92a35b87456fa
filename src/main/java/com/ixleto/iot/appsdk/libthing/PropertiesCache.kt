/*
 * A RequestSampleCache that fetches all property values of one device from the gateway and caches
 * each response under its iotId. doRequest returns null both when there is no response and when
 * the propertyMap inside data is null or empty, so only responses with at least one property are
 * returned. removeCache clears a device's entry by passing null to updateCache.
 */
package com.ixleto.iot.appsdk.libthing

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

class PropertiesCache: RequestSampleCache<IoTResponse>() {
    val tag = "PropertiesCache"
    override fun getNewTag() = tag

    override suspend fun doRequest(requestData: Map<*, *>): IoTResponse? {
        val response =
            (GatewayAPIUtil.authRequest("/client/thing/properties/get/all", requestData, null)).response
                ?: return null
        val propertyMap = (response.data as JSONObject).getJSONObject("propertyMap")
        return if(propertyMap.isNullOrEmpty()){
            IoTLogger.d(TAG, "doRequest empty propertyMap=$propertyMap")
            null
        } else {
            response
        }
    }

    override suspend fun getCacheKey(requestData: Map<*, *>): String {
        // requestData must hold a String under "iotId", or the cast throws.
        return requestData["iotId"] as String
    }

    suspend fun removeCache(requestData: Map<*, *>) {
        val iotId = requestData["iotId"] as String
        updateCache(iotId, null)
    }
}
