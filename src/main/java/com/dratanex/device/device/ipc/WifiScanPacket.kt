/*
 * Holds one Wi-Fi scan entry: type, total and index bytes, a network name, a signal strength and a
 * lock flag. These default to zero, null and false. Equality and hashing cover every property, and
 * a null ssid hashes as zero.
 */
package com.dratanex.device.device.ipc

import com.dratanex.care.domain.model.BaseBean

data class WifiScanPacket(
    val type: UByte = 0u,
    val total: UByte = 0u,
    val index: UByte = 0u,
    val ssid: String? = null,
    val rssi: Int = 0,
    val isLock: Boolean = false,
) : BaseBean {
    companion object {}

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WifiScanPacket) return false

        if (type != other.type) return false
        if (total != other.total) return false
        if (index != other.index) return false
        if (ssid != other.ssid) return false
        if (rssi != other.rssi) return false
        if (isLock != other.isLock) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + total.hashCode()
        result = 31 * result + index.hashCode()
        result = 31 * result + (ssid?.hashCode() ?: 0)
        // An Int is its own hash code, so rssi is added directly without calling hashCode.
        result = 31 * result + rssi
        result = 31 * result + isLock.hashCode()
        return result
    }

    override fun toString(): String {
        return "WifiScanPacket(type=$type, total=$total, index=$index" +
            ", ssid=$ssid, rssi=$rssi, isLock=$isLock)"
    }
}
