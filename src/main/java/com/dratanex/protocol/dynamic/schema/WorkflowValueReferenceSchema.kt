package com.dratanex.protocol.dynamic.schema

import com.google.gson.JsonElement

/**
 * Where a workflow step takes a value from: a named secret, material or extracted field (ref),
 * or a literal (value). No engine code reads it yet; it carries the schema's JSON as given.
 */
data class WorkflowValueReferenceSchema(
    val ref: String? = null,
    val value: JsonElement? = null,
)
