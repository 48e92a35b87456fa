package com.ixleto.iot.appsdk.mqtt.client

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr

class RegionMqttServerAddressCache : RequestSampleCache<String>(RequestSampleCache.CacheMode.CACHE_FIRST, 5000L) {

    private val tag = "RegionMqttServerAddressCache"

    override fun getNewTag(): String {
        return tag
    }

    /**
     * The key is the region when one is given, so devices in one region share an entry; otherwise
     * it is the iotId. iotId must still be a String here.
     */
    override suspend fun getCacheKey(params: Map<*, *>): String {
        val iotId = params["iotId"] as String
        val selfRegion = params["region"] as String?
        return selfRegion ?: iotId
    }

    override suspend fun doRequest(params: Map<*, *>): String? {
        val iotId = params["iotId"] as String
        // Without a region parameter, the device's own region is looked up by iotId.
        val region = (params["region"] as? String) ?: SignalingDeviceMgr.getRegion(iotId)

        val currentRegion = RegionManager.getCurrentRegion(
            iotId, region
        ) ?: return null
        // Only the first target region is used; a missing target or mqttHost yields null.
        val targetRegion = RegionManager.getTargetRegion(currentRegion.region)?.firstOrNull()

        return targetRegion?.mqttHost?.let {
            "${it.protocol}://${it.domain}"
        }
    }
}
