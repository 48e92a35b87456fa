package com.dratanex.care.domain.repo

import com.dratanex.care.domain.model.WifiInfo
import kotlinx.coroutines.flow.StateFlow

interface WifiRepository : IRefreshingRepository, DisposableRepository {
    fun getWifiListFlow(): StateFlow<List<WifiInfo>>

    /**
     * Suspends until the device answers; the outcome is a Result of Unit.
     */
    suspend fun connectWifi(wifiInfo: WifiInfo): Result<Unit>
}
