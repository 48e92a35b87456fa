/*
 * Gives optional formatting for an identity value: a type string and nullable trim and uppercase
 * flags.
 */
package com.dratanex.protocol.dynamic.schema

data class IdentityValueFormatSchema(
    val type: String? = null,
    val trim: Boolean? = null,
    val uppercase: Boolean? = null
)
