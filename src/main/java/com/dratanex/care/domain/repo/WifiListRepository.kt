/*
 * Local Wi-Fi networks as a state flow, plus a way to remember one.
 */
package com.dratanex.care.domain.repo

import com.dratanex.care.domain.model.LocalWifiInfo
import kotlinx.coroutines.flow.StateFlow

interface WifiListRepository {
    val wifiListFlow: StateFlow<List<LocalWifiInfo>>

    fun rememberWifi(wifiInfo: LocalWifiInfo)
}
