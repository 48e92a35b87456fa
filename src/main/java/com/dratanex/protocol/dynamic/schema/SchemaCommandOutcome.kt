/*
 * Immutable result of one schema command: a success flag, a code, a message and, optionally, the
 * field that failed.
 */
package com.dratanex.protocol.dynamic.schema

data class SchemaCommandOutcome(
    val success: Boolean,
    val code: String,
    val message: String,
    val failedField: String? = null
)
