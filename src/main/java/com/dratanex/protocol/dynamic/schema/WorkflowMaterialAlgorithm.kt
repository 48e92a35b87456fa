/*
 * Names the material algorithms, and values gathers all three constants into one set.
 */
package com.dratanex.protocol.dynamic.schema

object WorkflowMaterialAlgorithm {
    const val SECURE_RANDOM = "secure_random"
    const val CRC32_CONCAT = "crc32_concat"
    const val SHA256_CONCAT = "sha256_concat"

    val values = setOf(SECURE_RANDOM, CRC32_CONCAT, SHA256_CONCAT)
}
