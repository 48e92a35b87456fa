/*
 * Snapshot of one BLE device found by a scan: its name, MAC address, signal strength and raw
 * advertising bytes. Equality is written by hand so that the byte array is compared by its
 * content.
 */
package com.dratanex.care.domain.model

data class BleDevDiscovered(
    val deviceName: String = "",
    val mac: String = "",
    val rssi: Int = 0,
    val scanRecord: ByteArray? = null
) : BaseBean {
    // scanRecord is compared and hashed by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BleDevDiscovered) return false
        if (deviceName != other.deviceName) return false
        if (mac != other.mac) return false
        if (rssi != other.rssi) return false
        // Two null scanRecords count as equal, but a null and a non-null one do not.
        if (scanRecord != null) {
            if (other.scanRecord == null) return false
            if (!scanRecord.contentEquals(other.scanRecord)) return false
        } else if (other.scanRecord != null) return false
        return true
    }

    override fun hashCode(): Int {
        var result = deviceName.hashCode()
        result = 31 * result + mac.hashCode()
        result = 31 * result + rssi
        // A null scanRecord hashes as 0, which matches equals treating two nulls as equal.
        result = 31 * result + (scanRecord?.contentHashCode() ?: 0)
        return result
    }
}
