/*
 * Describes a value computed from sourceField, optionally through itemField, and stored under
 * outputField.
 */
package com.dratanex.protocol.dynamic.schema

data class WorkflowDerivedOutputSchema(
    val type: String,
    val sourceField: String,
    val itemField: String? = null,
    val outputField: String
)
