package com.dratanex.protocol.dynamic.schema

/**
 * A value kept for the session once a handshake ends: material or extracted field source, stored
 * under name. No engine code reads it yet; it carries the schema's JSON as given.
 */
data class WorkflowSessionMaterialSchema(
    val name: String,
    val source: String,
)
