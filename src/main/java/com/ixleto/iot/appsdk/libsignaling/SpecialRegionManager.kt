/*
 * Counterpart of RegionManager that backs BaseRegionManager with the special-gateway caches. Each
 * object keeps its own lazily created cache instances, so the two managers never share cached
 * entries.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse

object SpecialRegionManager: BaseRegionManager() {
    private val tag = "SpecialRegionManager"
    override val logTag: String
        get() = tag

    override val mRegionAllCache: RequestSampleCache<IoTResponse>
        get() = allCache.value
    private val allCache: Lazy<SpecialRegionAllCache> = lazy {
        SpecialRegionAllCache()
    }

    private val historyCache: Lazy<SpecialRegionHistoryCache> = lazy {
        SpecialRegionHistoryCache()
    }

    override val mRegionHistoryCache: RequestSampleCache<IoTResponse>
        get() = historyCache.value
}
