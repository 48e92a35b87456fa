package com.dratanex.protocol.dynamic.schema

/** One TLV field plus its TLV type byte. */
data class FieldEntry(val tlvType: Byte, val schema: FieldSchema)
