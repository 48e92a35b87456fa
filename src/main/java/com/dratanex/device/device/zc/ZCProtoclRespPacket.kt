/*
 * Parses and checks incoming frames laid out as ZCProtoclCmdPacket writes them: SOF, command,
 * big-endian length, payload, 2-byte CRC. isValid checks the minimum size, an optional command
 * match and the CRC. parse checks the SOF and that the length field agrees with the frame size,
 * then copies out the payload without checking the CRC. Equality and hashing use only cmd and
 * payload.
 */
package com.dratanex.device.device.zc

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.device.util.CrcTables
import formatting.BytesFormatter.bytesToHexStringFast

import java.nio.ByteBuffer
import java.nio.ByteOrder

data class ZCProtoclRespPacket(
    val sof: UByte,
    val cmd: UByte,
    val length: Short,
    val data: ByteArray? = null
) : BaseBean {
    companion object {
        fun parse(bytes: ByteArray): kotlin.Result<ZCProtoclRespPacket> {
            // This guards the four header reads below; a 5-byte frame still fails the length
            // check, because the smallest length (0) needs 6 bytes.
            if (bytes.size < 5) {
                return kotlin.Result.failure(IllegalArgumentException("bytes size < 5"))
            }
            val byteBuffer = ByteBuffer.wrap(bytes)
            byteBuffer.order(ByteOrder.BIG_ENDIAN)
            val sof = byteBuffer.get().toUByte()
            if (sof != ZCProtocolSof.Query.cmd && sof != ZCProtocolSof.Setting.cmd && sof != ZCProtocolSof.NOTIFY.cmd) {
                return kotlin.Result.failure(IllegalArgumentException("sofCmd invalid"))
            }
            val cmd = byteBuffer.get().toUByte()
            val length = byteBuffer.short.toUShort()
            // The total size must be 6 plus the payload length, so length 3 needs a 9-byte frame;
            // the two trailing CRC bytes are left unread.
            if ((bytes.size - 6) != length.toInt()) {
                return kotlin.Result.failure(IllegalArgumentException("bytes size != 6 + length($length)"))
            }
            val data = ByteArray(length.toInt())
            byteBuffer.get(data)
            val packet = ZCProtoclRespPacket(sof, cmd, length.toShort(), data)
            return kotlin.Result.success(packet)
        }

        fun isValid(bytes: ByteArray, cmd: ZCProtocolCmd?): Boolean {
            // Seven bytes is the header and CRC plus at least one payload byte.
            if (bytes.size < 7) {
                return false
            }
            // bytes[1] is the command byte; passing null skips this check.
            if (cmd != null && bytes[1] != cmd.cmd.toByte()) {
                return false
            }
            // The CRC covers every byte except the last two.
            val data = bytes.copyOfRange(0, bytes.size - 2)
            // the last two bytes hold the big-endian CRC
            val crcBytes = bytes.takeLast(2).toByteArray()
            val crc = (crcBytes[0].toInt() and 0xFF) shl 8 or (crcBytes[1].toInt() and 0xFF)
            var crc1 = 0xFF
            var crc2 = 0xFF
            // Same CRC steps as ZCProtoclCmdPacket.toBytes, so a frame built there and sent back
            // unchanged passes.
            for (b in data) {
                crc1 = crc1 xor (b.toInt() and 0xFF)
                val index = crc1 
                crc1 = crc2 xor (CrcTables.crcHi[index].toInt() and 0xFF)
                crc2 = CrcTables.crcLo[index].toInt() and 0xFF
            }
            val short = (crc1 shl 8 or crc2)
            return short == crc
        }
    }

    /**
     * True when the length field is positive, so a response with an empty payload counts as
     * unsuccessful.
     */
    val isSuccess: Boolean
        get() {
            return length > 0
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ZCProtoclRespPacket

        if (cmd != other.cmd) return false
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cmd.hashCode()
        result = 31 * result + (data?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ZCProtoclRespPacket(cmd=${cmd}, data=${data.bytesToHexStringFast()})"
    }
}
