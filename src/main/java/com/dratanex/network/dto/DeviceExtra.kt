/*
 * Holds optional device details that a DeviceBindRequest carries as its extra, and implements
 * ExtraInfo.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean
import compose.ota.ExtraInfo

/**
 * Every string defaults to null and connectType defaults to 0.
 */
data class DeviceExtra(
    val firmwareVersion: String? = null,
    val nonce: String? = null,
    val sn: String? = null,
    val version: String? = null,
    val mac: String? = null,
    val timestamp: String? = null,
    val sign: String? = null,
    val connectType: Int = 0,
) : BaseBean, ExtraInfo
