/*
 * One planned command call: its name, the identifiers it serves, the fields to read and an
 * optional poll interval.
 */
package com.dratanex.protocol.dynamic.schema

data class SchemaQueryStep(
    val commandName: String,
    val identifiers: Set<String>,
    val queryFields: Set<String> = emptySet(),
    val pollIntervalMs: Long? = null
)
