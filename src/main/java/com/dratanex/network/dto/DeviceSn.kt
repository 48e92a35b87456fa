package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean
import compose.ota.DeviceIdentity

/**
 * Defaults let an instance be built with any field omitted.
 */
data class DeviceSn(
    val sn: String = "",
    val productSerialNo: String = "",
    val deviceType: String = ""
) : BaseBean, DeviceIdentity
