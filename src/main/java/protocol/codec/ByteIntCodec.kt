/*
 * Converts between byte slices and unsigned integers of 1 to 8 bytes in little or big endian
 * order.
 */
package protocol.codec

internal object ByteIntCodec {
    fun decodeInteger(
        data: ByteArray,
        offset: Int,
        size: Int,
        byteOrder: String,
    ): Long {
        require(size in 1..8) { "整数长度必须在 1..8 字节，实际 $size" }
        require(offset >= 0 && offset + size <= data.size) {
            "读取越界: offset=$offset, size=$size, dataSize=${data.size}"
        }
        var value = 0L
        for (i in 0 until size) {
            // Any byteOrder other than "little_endian" is read as big endian. For example, bytes
            // 12 34 decode to 0x3412 in little endian and to 0x1234 otherwise.
            val idx = if (byteOrder == "little_endian") offset + i else offset + size - 1 - i
            // Masking with 0xFF stops sign extension, so FF FF decodes to 65535; only an 8-byte
            // value with its top bit set comes out negative.
            val b = data[idx].toLong() and 0xFF
            value = value or (b shl (i * 8))
        }
        return value
    }

    fun encodeInteger(
        length: Int,
        byteOrder: String,
        value: Long,
    ): ByteArray {
        require(length in 1..8) { "整数长度必须在 1..8 字节，实际 $length" }
        val out = ByteArray(length)
        for (i in 0 until length) {
            val shift = if (byteOrder == "little_endian") i else length - 1 - i
            // Bits above length*8 are discarded, so 0x1234 with length 1 encodes to 0x34.
            out[i] = ((value ushr (shift * 8)) and 0xFF).toByte()
        }
        return out
    }
}
