/*
 * Describes one header field by name, offset, size and type string, with optional value and
 * description.
 */
package com.dratanex.protocol.dynamic.schema

data class HeaderFieldSchema(
    val name: String,
    val offset: Int,
    val size: Int,
    val type: String,
    val value: String? = null,
    val description: String? = null
)
