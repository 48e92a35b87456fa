/*
 * Holds a device's reply to a command: command and sequence bytes, a status code and an optional
 * payload. Equality and hashing compare the payload by content, and isSuccess reads the status.
 */
package com.dratanex.device.device.ipc

import com.dratanex.care.domain.model.BaseBean
import formatting.BytesFormatter

data class DevRespPacket(
    val cmd: UByte,
    val seq: UByte,
    val status: Short,
    val data: ByteArray? = null,
) : BaseBean {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DevRespPacket

        if (cmd != other.cmd) return false
        if (seq != other.seq) return false
        if (status != other.status) return false
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cmd.hashCode()
        result = 31 * result + seq.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + (data?.contentHashCode() ?: 0)
        return result
    }

    companion object
    /**
     * Only a status of exactly zero counts as success. Any other value, negative ones included,
     * reports failure.
     */
    val isSuccess: Boolean
        get() = status == 0.toShort()

    override fun toString(): String {
        return "ZCProtoclRespPacket(cmd=$cmd, seq=$seq, status=$status, data=${BytesFormatter.bytesToHexString(data)})"
    }
}
