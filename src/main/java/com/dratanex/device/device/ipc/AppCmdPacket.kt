/*
 * Holds an outgoing command (command code, sequence byte, optional payload) and turns it into a
 * framed byte array with toBytes. Equality and hashing compare the payload by its contents rather
 * than by array identity, so two packets built from separate but identical arrays are equal.
 */
package com.dratanex.device.device.ipc

import com.dratanex.care.domain.model.BaseBean
import formatting.BytesFormatter
import java.nio.ByteBuffer
import java.nio.ByteOrder

data class AppCmdPacket(
    val cmd: IPCCmd,
    val seq: UByte,
    val data: ByteArray? = null,
) : BaseBean {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AppCmdPacket

        if (cmd != other.cmd) return false
        if (seq != other.seq) return false
        // contentEquals accepts null on both sides, so two packets without payload count as equal.
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cmd.hashCode()
        result = 31 * result + seq.hashCode()
        result = 31 * result + (data?.contentHashCode() ?: 0)
        return result
    }

    // Frame layout: header 0xBD, command, sequence, payload length (big-endian short), payload
    fun toBytes(): ByteArray {
        var size = data?.size ?: 0
        // Five bytes come before the payload, so a 3-byte payload gives an 8-byte array. With no
        // payload the frame is 5 bytes and its length field is zero.
        val buffer = ByteBuffer.allocate(size + 5)
        buffer.order(ByteOrder.BIG_ENDIAN)
        buffer.put(0xBD.toByte())
        buffer.put(cmd.cmd.toByte())
        buffer.put(seq.toByte())
        buffer.putShort(size.toShort())
        data?.let {
            buffer.put(it)
        }
        return buffer.array()
    }

    override fun toString(): String {
        return "ProtoclCmdPacket(cmd=$cmd, seq=$seq, data=${BytesFormatter.bytesToHexString(data)})"
    }


}
