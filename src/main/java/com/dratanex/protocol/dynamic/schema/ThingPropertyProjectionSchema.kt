/*
 * Ties a property identifier to an optional source field and an optional string-to-string member
 * map.
 */
package com.dratanex.protocol.dynamic.schema

data class ThingPropertyProjectionSchema(
    val identifier: String,
    val sourceField: String? = null,
    val members: Map<String, String>? = null,
)
