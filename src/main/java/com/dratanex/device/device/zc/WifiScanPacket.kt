/*
 * Immutable value holder implementing BaseBean; equality and copy come from its five constructor
 * fields.
 */
package com.dratanex.device.device.zc

import com.dratanex.care.domain.model.BaseBean

data class WifiScanPacket(
    val total: UByte,
    val ssidLength: UByte,
    val ssid: String?,
    val rssi: Int,
    val isLock: Boolean
) : BaseBean {
    /**
     * An empty companion lets companion extension functions be declared for this type.
     */
    companion object {}
}
