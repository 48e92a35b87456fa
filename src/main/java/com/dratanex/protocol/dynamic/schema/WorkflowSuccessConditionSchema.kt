package com.dratanex.protocol.dynamic.schema

import com.google.gson.JsonElement

/**
 * A step's success (or unsupported) test: field compared with value by operator
 * (WorkflowConditionOperator). No engine code reads it yet; it carries the schema's JSON as given.
 */
data class WorkflowSuccessConditionSchema(
    val field: String,
    val operator: String = WorkflowConditionOperator.EQUALS,
    val value: JsonElement? = null,
)
