/*
 * Start-of-frame bytes for query, setting and notify frames.
 */
package com.dratanex.device.device.zc

import protocol.ProtocolSof

enum class ZCProtocolSof(override val cmd: UByte): ProtocolSof {
    Query(0xAAu),
    Setting(0x11u),
    NOTIFY(0xEEu),
    ;

    /**
     * Gives the unsigned code as a raw signed byte.
     */
    override fun getByte(): Byte {
        return cmd.toByte()
    }
}
