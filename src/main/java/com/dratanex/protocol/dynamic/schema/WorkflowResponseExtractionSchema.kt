/*
 * Names one value taken from a response by field, TLV type, or an offset and length slice.
 */
package com.dratanex.protocol.dynamic.schema

data class WorkflowResponseExtractionSchema(
    val name: String,
    val source: String,
    val field: String? = null,
    val tlvType: Int? = null,
    val offset: Int? = null,
    val length: Int? = null,
    val required: Boolean? = null
)
