/*
 * Projects one field onto an identity role, giving a coercion name plus an optional value path and
 * format.
 */
package com.dratanex.protocol.dynamic.schema

data class IdentityFieldProjectionSchema(
    val role: String,
    val field: String,
    val valuePath: List<String>? = null,
    val coercion: String,
    val format: IdentityValueFormatSchema? = null
)
