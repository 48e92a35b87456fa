/*
 * Carries the fields a client sends to bind a device, and is typed as both BaseBean and
 * BindRequest.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean
import compose.ota.BindRequest

/**
 * Every field has a default, so a no-argument call gives empty strings and a null extra.
 */
data class DeviceBindRequest(
    val productSerialNo: String = "",
    val deviceUniqueCode: String = "",
    val deviceType: String = "",
    val deviceName: String = "",
    val deviceMac: String = "",
    override val extra: DeviceExtra? = null,
): BaseBean, BindRequest
