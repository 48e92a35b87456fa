package com.dratanex.protocol.dynamic.schema

/**
 * Order of a paged workflow's collected items: by field, descending when set. No engine code
 * reads it yet; it carries the schema's JSON as given.
 */
data class WorkflowSortSchema(
    val field: String,
    val descending: Boolean? = null,
)
