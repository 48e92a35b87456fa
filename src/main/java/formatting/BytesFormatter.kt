package formatting

import com.dratanex.protocol.dynamic.frame.FrameCodec

/**
 * Byte and identifier formatting for logs: hex dumps of frames (with their header fields when a
 * frame codec is given), and masked device paths and serial numbers.
 */
object BytesFormatter {

    @JvmStatic
    fun toHex(bytes: ByteArray?): String =
        bytes?.joinToString(" ") { "%02X".format(it.toInt() and 0xFF) } ?: "null"

    @JvmStatic
    @JvmOverloads
    fun format(bytes: ByteArray?, codec: FrameCodec? = null): String {
        if (bytes == null) return "null"
        if (codec == null || bytes.size < codec.headerSize) return "${bytes.size}B [${toHex(bytes)}]"
        return runCatching {
            "${bytes.size}B cmd=0x%02X seq=%d ctrl=0x%02X len=%d [%s]".format(
                codec.readCommandId(bytes), codec.readSequence(bytes), codec.readControl(bytes),
                codec.readPayloadLength(bytes), toHex(bytes)
            )
        }.getOrElse { "${bytes.size}B [${toHex(bytes)}]" }
    }

    /** Keeps the first and last 2 characters: "SN12345678" gives "SN******78". */
    @JvmStatic
    fun formatSerial(serial: String?): String {
        if (serial.isNullOrEmpty()) return "null"
        if (serial.length <= 4) return "*".repeat(serial.length)
        return serial.take(2) + "*".repeat(serial.length - 4) + serial.takeLast(2)
    }

    /** A USB device path shows only its last segment: "/dev/bus/usb/001/002" gives ".../002". */
    @JvmStatic
    fun formatPath(path: String?): String {
        if (path.isNullOrEmpty()) return "null"
        return ".../" + path.substringAfterLast('/')
    }

    @JvmStatic
    fun formatDeviceName(name: String?): String = formatPath(name)

    /** Lower-case hex without separators; "null" for a null array. */
    @JvmStatic
    fun ByteArray?.bytesToHexStringFast(): String =
        this?.joinToString("") { "%02x".format(it.toInt() and 0xFF) } ?: "null"

    /** Hex of the bytes joined by [separator] (a space when null). */
    @JvmStatic
    fun toHex(bytes: ByteArray?, separator: String?): String =
        bytes?.joinToString(separator ?: " ") { "%02X".format(it.toInt() and 0xFF) } ?: "null"

    /** Hex of the first [maxBytes] bytes (16 when null), "..." when there are more. */
    @JvmStatic
    fun preview(bytes: ByteArray?, maxBytes: Int?): String {
        if (bytes == null) return "null"
        val limit = maxBytes ?: 16
        return if (bytes.size <= limit) toHex(bytes) else toHex(bytes.copyOf(limit)) + " ..."
    }

    @JvmStatic
    fun formatBytes(bytes: ByteArray?): String = format(bytes)

    /** A text identifier (a MAC address) for logs: masked as [formatMac]. */
    @JvmStatic
    fun format(text: String?): String = formatMac(text)

    /** Lower-case hex without separators; "null" for a null array. */
    @JvmStatic
    fun bytesToHexString(bytes: ByteArray?): String = bytes.bytesToHexStringFast()

    /** A MAC address keeps only its last two octets: "AA:BB:CC:DD:EE:FF" gives "**:**:**:**:EE:FF". */
    @JvmStatic
    fun formatMac(mac: String?): String {
        if (mac.isNullOrEmpty()) return "null"
        if (mac.length <= 5) return mac
        return mac.dropLast(5).map { if (it == ':') ':' else '*' }.joinToString("") + mac.takeLast(5)
    }

    /** An identifier (device id, bind id) for logs: masked as [formatSerial]. */
    @JvmStatic
    fun mask(value: String?): String = formatSerial(value)
}
