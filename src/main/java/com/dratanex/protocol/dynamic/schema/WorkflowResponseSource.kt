/*
 * Names the three response sources, and values collects them into one set.
 */
package com.dratanex.protocol.dynamic.schema

object WorkflowResponseSource {
    const val PARSED_FIELD = "parsed_field"
    const val RAW_TLV = "raw_tlv"
    const val RAW_SLICE = "raw_slice"

    val values = setOf(PARSED_FIELD, RAW_TLV, RAW_SLICE)
}
