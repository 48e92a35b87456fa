/*
 * Describes a frame layout as plain values; every property is required, with no defaults.
 */
package com.dratanex.protocol.dynamic.schema

data class FrameFormatSchema(
    val sof: String,
    val byteOrder: String,
    val headerFields: List<HeaderFieldSchema>,
    val headerSize: Int,
    val payloadOffset: Int,
    val checksum: ChecksumSchema,
    val controlBits: Map<String, ControlBitDef>
)
