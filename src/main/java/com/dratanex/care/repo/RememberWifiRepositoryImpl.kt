/*
 * Keeps at most five remembered Wi-Fi networks, newest first: rememberWifi merges the new entry
 * into the stored list, saves it as JSON under WifiListKey and republishes it through
 * wifiListFlow, which starts from storage.
 */
package com.dratanex.care.repo

import com.dratanex.care.domain.model.LocalWifiInfo
import com.dratanex.care.domain.repo.WifiListRepository
import json.types.GsonProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.core.annotation.Factory
import app.storage.write as putValue
import app.userdata.WifiListKey
import care.model.LocalWifiInfoRepository

/**
 * 本地存储的Wifi信息，实现接口类
 */
@Factory
class RememberWifiRepositoryImpl(
  private val localRememberWifi: LocalWifiInfoRepository = LocalWifiInfoRepository
) : WifiListRepository {


  private val wifiList = MutableStateFlow(localRememberWifi.loadWifiInfos())


  override val wifiListFlow: StateFlow<List<LocalWifiInfo>> = wifiList.asStateFlow()


  // 新的 Wifi 放在最前面，最多保留 5 条
  override fun rememberWifi(wifiInfo: LocalWifiInfo) {
    //去重
    val currentWifi = mutableListOf<LocalWifiInfo>()
    currentWifi.add(wifiInfo)
    // Dropping stored entries with the same SSID removes duplicates: saving B over [A, B, C] gives
    // [B, A, C].
    val localList = localRememberWifi.loadWifiInfos().filter {
      it.ssid != wifiInfo.ssid
    }
    currentWifi.addAll(localList)
    while (currentWifi.size > 5) {
      currentWifi.removeLast()
    }
    WifiListKey.putValue(
      localRememberWifi.lazyStore.value,
      GsonProvider.gson.toJson(currentWifi)
    )

    // Reads the list back after writing, so the flow shows what storage now holds.
    wifiList.value = localRememberWifi.loadWifiInfos()
  }


}
