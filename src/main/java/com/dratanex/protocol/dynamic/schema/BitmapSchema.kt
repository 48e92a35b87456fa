/*
 * Holds a byte size plus bit definitions keyed by string names, as immutable data.
 */
package com.dratanex.protocol.dynamic.schema

data class BitmapSchema(
    val byteSize: Int,
    val bits: Map<String, BitmapBitDef>
)
