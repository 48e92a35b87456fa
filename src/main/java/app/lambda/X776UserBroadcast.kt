/*
 * Holds one parsed user broadcast, with equality, hashing and text that treat the reserved bytes
 * by content rather than by array identity.
 */
package app.lambda

import java.util.Arrays
import java.util.Objects

data class X776UserBroadcast(
    val mac: String = "",
    val pairingWindowOpen: Boolean = false,
    val userIdCrc32: String = "",
    val reserved: ByteArray = ByteArray(0)
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is X776UserBroadcast) return false
        // Arrays compare by content, so two instances with equal reserved bytes are equal.
        return mac == other.mac && pairingWindowOpen == other.pairingWindowOpen && userIdCrc32 == other.userIdCrc32 && reserved.contentEquals(
            other.reserved
        )
    }

    override fun hashCode(): Int {
        // Uses the content hash so that equal instances hash alike.
        return Objects.hash(
            *arrayOf<Any>(
                mac, pairingWindowOpen, userIdCrc32, reserved.contentHashCode()
            )
        )
    }

    override fun toString(): String {
        // Arrays.toString lists each byte, for example "[1, 2]".
        val reservedMap: String = Arrays.toString(this.reserved)
        return "X776UserParse(mac=" + this.mac + ", pairingWindowOpen=" + this.pairingWindowOpen + ", " + "userIdCrc32=" + this.userIdCrc32 + ", reserved=" + reservedMap + ")"
    }
}
