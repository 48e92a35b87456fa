/*
 * Groups the identity field projections that apply to one command, which is named by a string.
 */
package com.dratanex.protocol.dynamic.schema

data class IdentityProjectionSchema(
    val command: String,
    val fields: List<IdentityFieldProjectionSchema>
)
