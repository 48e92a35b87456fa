package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

/**
 * Every field defaults to an empty string, so no-argument construction works.
 */
data class DeviceLicenseInfo(
    val productKey: String = "",
    val deviceName: String = "",
    val encryptData: String = "",
    val tempPublicKey: String = "",
    val nonce: String = "",
    val dratanexHost: String = "",
    val iotId: String = ""
) : BaseBean
