package com.dratanex.protocol.dynamic

/** The link a protocol frame came over. */
enum class ProtocolTransport {
    BLE,
}
