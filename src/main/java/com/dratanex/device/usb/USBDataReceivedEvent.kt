/*
 * Carries received USB bytes with their hex text, and compares and hashes the array by its
 * content, so two events with the same bytes and text are equal.
 */
package com.dratanex.device.usb

import com.dratanex.care.domain.model.BaseBean

/**
 * USB 바이트 데이터 수신 event
 */
data class USBDataReceivedEvent(
    val data: ByteArray = ByteArray(0),
    val hexString: String = ""
) : BaseBean {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is USBDataReceivedEvent) return false

        return data.contentEquals(other.data) && hexString == other.hexString
    }

    override fun hashCode(): Int {
        // contentHashCode keeps hashing consistent with the contentEquals check in equals.
        var result = data.contentHashCode()
        result = 31 * result + hexString.hashCode()
        return result
    }
}
