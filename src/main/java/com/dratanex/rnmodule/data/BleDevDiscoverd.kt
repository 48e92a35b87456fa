package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 蓝牙设备发现结果
 */
data class BleDevDiscoverd(
    val deviceName: String = "",
    val deviceUniqueCode: String = "",
    val rssi: Int = 0 // 单位 dBm，通常为负值，值越小表示信号越弱
)  : BaseBean
