package com.dratanex.iot.connect.viewModel.pipeline

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.care.domain.model.WifiInfo

/**
 * 配网过程数据状态。
 */
data class WifiPhaseState(
    /** 设备扫描到的WiFi列表 */
    val deviceWifiList: List<WifiInfo> = emptyList(),
    /** 是否正在刷新WiFi列表 */
    val isRefreshingList: Boolean = false
) : BaseBean
