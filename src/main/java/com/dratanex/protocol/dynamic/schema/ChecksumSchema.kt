/*
 * Holds checksum settings: algorithm, scope and position strings, plus an integer size.
 */
package com.dratanex.protocol.dynamic.schema

data class ChecksumSchema(
    val algorithm: String,
    val scope: String,
    val size: Int,
    val position: String
)
