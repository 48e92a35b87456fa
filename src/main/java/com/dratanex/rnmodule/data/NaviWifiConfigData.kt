package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 导航 Wi-Fi 配置参数
 */
data class NaviWifiConfigData(
    val sn: String = ""
) : BaseBean
