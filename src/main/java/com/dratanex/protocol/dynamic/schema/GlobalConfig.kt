/*
 * Holds protocol-wide settings: a byte order string and the TLV type and length sizes, each
 * defaulting to 1.
 */
package com.dratanex.protocol.dynamic.schema

data class GlobalConfig(
    val byteOrder: String,
    val tlvTypeSize: Int = 1,
    val tlvLengthSize: Int = 1
)
