/*
 * Holds the reply to a bind call, whose overridden fields meet the OtaParams contract alongside
 * the device's iotId, productKey and deviceName.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean
import compose.ota.OtaParams

/**
 * Any field left out defaults to an empty string.
 */
data class DeviceBindResponse(
    override val otaUri: String = "",
    val iotId: String = "",
    val productKey: String = "",
    val deviceName: String = "",
    override val encryptData: String = "",
    override val tempPublicKey: String = "",
    override val nonce: String = "",
    override val dratanexHost: String = "",
): BaseBean, OtaParams
