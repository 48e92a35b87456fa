/*
 * Refers to a secret by secretRef, with an optional length that defaults to null.
 */
package com.dratanex.protocol.dynamic.schema

data class WorkflowSecretRequirementSchema(
    val secretRef: String,
    val length: Int? = null
)
