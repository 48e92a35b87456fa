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
}
