/*
 * Data holder for one secure workflow step; fixed parameters stay as raw Gson JsonElement trees.
 */
package com.dratanex.protocol.dynamic.schema

import com.google.gson.JsonElement

/**
 * Only id, command and requestEncoding are required, and every other field defaults to null.
 */
data class SecureWorkflowStepSchema(
    val id: String,
    val command: String,
    val requestEncoding: String,
    val fixedParameters: Map<String, JsonElement>? = null,
    val requestParameters: Map<String, WorkflowValueReferenceSchema>? = null,
    val rawRequest: WorkflowValueReferenceSchema? = null,
    val responseExtractions: List<WorkflowResponseExtractionSchema>? = null,
    val successCondition: WorkflowSuccessConditionSchema? = null,
    val unsupportedCondition: WorkflowSuccessConditionSchema? = null,
    val timeoutMs: Long? = null,
)
