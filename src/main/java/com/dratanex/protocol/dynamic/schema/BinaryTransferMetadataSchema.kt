/*
 * Optional transfer metadata: a total-size field name and a checksum description, each null when
 * absent.
 */
package com.dratanex.protocol.dynamic.schema

data class BinaryTransferMetadataSchema(
    val totalSizeField: String? = null,
    val checksum: BinaryTransferChecksumSchema? = null
)
