/*
 * Names a checksum's algorithm, target field and byte order, with an optional type field and
 * value.
 */
package com.dratanex.protocol.dynamic.schema

data class BinaryTransferChecksumSchema(
    val algorithm: String,
    val targetField: String,
    val byteOrder: String,
    val typeField: String? = null,
    val typeValue: Int? = null
)
