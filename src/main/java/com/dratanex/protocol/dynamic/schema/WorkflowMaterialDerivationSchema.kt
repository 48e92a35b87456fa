/*
 * Describes one named material by its algorithm, with optional source references, length and byte
 * order.
 */
package com.dratanex.protocol.dynamic.schema

data class WorkflowMaterialDerivationSchema(
    val name: String,
    val algorithm: String,
    val sources: List<WorkflowValueReferenceSchema>? = null,
    val length: Int? = null,
    val byteOrder: String? = null
)
