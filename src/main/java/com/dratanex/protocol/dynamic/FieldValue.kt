package com.dratanex.protocol.dynamic

/**
 * One decoded field of a protocol frame (the protocol-layer twin of the domain FieldValue; see
 * command/mapper). rawHex holds the field's bytes as read from the frame.
 */
data class FieldValue(
    val value: Any?,
    val display: String,
    val label: String,
    val unit: String? = null,
    val type: String,
    val tlvType: String,
    val enumName: String? = null,
    val bitmapFlags: List<BitmapFlag>? = null,
    val components: Map<String, Any?>? = null,
    val rawHex: String? = null,
)
