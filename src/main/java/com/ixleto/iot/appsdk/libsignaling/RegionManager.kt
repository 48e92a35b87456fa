/*
 * Singleton that gives BaseRegionManager the plain-gateway region caches, creating each cache on
 * first access and returning that same instance afterwards.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse

object RegionManager: BaseRegionManager() {
    private val tag = "RegionManager"
    override val logTag: String
        get() = tag

    override val mRegionAllCache: RequestSampleCache<IoTResponse>
        get() = allCache.value
    /**
     * Kotlin's default lazy is synchronized, so even concurrent first reads build only one cache.
     */
    private val allCache: Lazy<RegionAllCache> = lazy {
        RegionAllCache()
    }

    private val historyCache: Lazy<RegionHistoryCache> = lazy {
        RegionHistoryCache()
    }

    override val mRegionHistoryCache: RequestSampleCache<IoTResponse>
        get() = historyCache.value
}
