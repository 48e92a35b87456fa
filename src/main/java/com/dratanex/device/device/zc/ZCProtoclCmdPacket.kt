/*
 * Builds one outgoing command frame: SOF byte, command byte, big-endian 2-byte payload length,
 * payload, then a 2-byte CRC over all bytes before it. A null payload is sent as a single zero
 * byte with length 1. Equality and hashing compare only cmd and payload contents, so two packets
 * that differ only in sofCmd are equal.
 */
package com.dratanex.device.device.zc

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.device.util.CrcTables
import formatting.BytesFormatter.bytesToHexStringFast
import logging.AppLogger

import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.ByteOrder

data class ZCProtoclCmdPacket(
    val sofCmd: ZCProtocolSof,
    val cmd: ZCProtocolCmd,
    val data: ByteArray? = null
) : BaseBean {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ZCProtoclCmdPacket
        if (cmd != other.cmd) return false
        if (!data.contentEquals(other.data)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = cmd.hashCode()
        result = 31 * result + (data?.contentHashCode() ?: 0)
        return result
    }

    fun toBytes(): ByteArray {
        var crc1 = 0xFF
        var crc2 = 0xFF
        //sof command length data crc
        //1   1     2      n    2

        val contentLength = 2 + 1 + 1 + (this.data?.size ?: 1)
        // The frame is 6 fixed bytes (SOF, command, length, CRC) plus the payload, so a 3-byte
        // payload gives a 9-byte frame.
        val data = ByteBuffer.allocate(6 + (this.data?.size ?: 1))
        data.order(ByteOrder.BIG_ENDIAN)
        data.put(sofCmd.getByte())
        data.put(cmd.cmd.toByte())
        val length = (this.data?.size ?: 1).toShort()
        data.putShort(length)

        // This buffer holds the same header and payload without the CRC slot, so the checksum is
        // computed over exactly those bytes.
        val byteBuffer = ByteBuffer.allocate(contentLength)
        byteBuffer.order(ByteOrder.BIG_ENDIAN)
        byteBuffer.put(sofCmd.getByte())
        byteBuffer.put(cmd.cmd.toByte())
        byteBuffer.putShort(length)
        this.data?.let {
            data.put(it)
            byteBuffer.put(it)
        } ?: run {
            data.put(0)
            byteBuffer.put(0)
        }
        val byteArray = byteBuffer.array()
        // Table-driven CRC with both bytes seeded to 0xFF: each input byte XOR the running crc1
        // picks the table entries for the next crc1 and crc2.
        for (b in byteArray) {
            crc1 = crc1 xor (b.toInt() and 0xFF)
            val index = crc1 
            crc1 = crc2 xor (CrcTables.crcHi[index].toInt() and 0xFF)
            crc2 = CrcTables.crcLo[index].toInt() and 0xFF
        }
        // crc1 becomes the high byte, so the checksum follows the payload in big-endian order.
        val short = (crc1 shl 8 or crc2).toShort()
        data.putShort(short)
        // BigInteger drops leading zero nibbles, so the logged hex can be shorter than the frame.
        val hex = BigInteger(1, data.array()).toString(16)
        val upperHex = hex.uppercase()
        hex.lowercase()
        AppLogger.logV("packet", "packet====$upperHex", null)
        return data.array()
    }

    override fun toString(): String {
        return "ProtoclCmdPacket(cmd=$cmd, data=${data.bytesToHexStringFast()})"
    }

}
