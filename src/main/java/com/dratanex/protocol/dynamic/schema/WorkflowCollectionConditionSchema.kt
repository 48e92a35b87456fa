/*
 * Pairs a source field name and an item field name with an operator string and a Long comparison
 * value.
 */
package com.dratanex.protocol.dynamic.schema

data class WorkflowCollectionConditionSchema(
    val sourceField: String,
    val itemField: String,
    val operator: String,
    val value: Long,
)
