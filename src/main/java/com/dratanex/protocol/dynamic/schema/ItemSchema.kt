/*
 * Describes an item by optional type, unit and component definitions, each null by default.
 */
package com.dratanex.protocol.dynamic.schema

data class ItemSchema(
    val type: String? = null,
    val unit: String? = null,
    val components: List<ComponentDef>? = null
)
