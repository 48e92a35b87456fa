/*
 * Both size values default to 8; byteOrder defaults to null.
 */
package com.dratanex.protocol.dynamic.schema

data class CryptoConfig(
    val byteOrder: String? = null,
    val ivFsnSize: Int = 8,
    val aadFsnSize: Int = 8
)
