/*
 * Holds one field's description: five required properties and nineteen optional ones that default
 * to null, so callers pass only what applies.
 */
package com.dratanex.protocol.dynamic.schema

/**
 * Being a data class, equality compares every property, nested schemas and lists included, and
 * copy derives variants.
 */
data class FieldSchema(
    val name: String,
    val label: String,
    val length: Int,
    val type: String,
    val readWrite: String,
    val unit: String? = null,
    val transform: String? = null,
    val enumRef: String? = null,
    val bitmapRef: String? = null,
    val invalidValue: String? = null,
    val invalidMeaning: String? = null,
    val components: List<ComponentDef>? = null,
    val itemSize: Int? = null,
    val itemSchema: ItemSchema? = null,
    val recordSchema: RecordSchema? = null,
    val minItems: Int? = null,
    val maxItems: Int? = null,
    val uniqueItems: Boolean? = null,
    val emptyDisplay: String? = null,
    val displayTemplate: String? = null,
    val outputType: String? = null,
    val encoding: String? = null,
    val trimNull: Boolean? = null,
    val note: String? = null
)
