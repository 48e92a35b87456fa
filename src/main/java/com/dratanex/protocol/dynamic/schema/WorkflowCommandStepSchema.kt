/*
 * Describes one workflow step as a command name, optional fixed JSON parameters and an optional
 * timeout in milliseconds.
 */
package com.dratanex.protocol.dynamic.schema

import com.google.gson.JsonElement

data class WorkflowCommandStepSchema(
    val command: String,
    val fixedParameters: Map<String, JsonElement>? = null,
    val timeoutMs: Long? = null,
)
