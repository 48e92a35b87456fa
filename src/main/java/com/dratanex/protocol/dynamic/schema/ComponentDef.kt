/*
 * Holds one component's name, offset, size and type string, plus optional descriptors.
 */
package com.dratanex.protocol.dynamic.schema

/**
 * Only the first four values are required; every other property defaults to null.
 */
data class ComponentDef(
    val name: String,
    val offset: Int,
    val size: Int,
    val type: String,
    val unit: String? = null,
    val transform: String? = null,
    val enumRef: String? = null,
    val bitmapRef: String? = null,
    val outputType: String? = null,
    val optional: Boolean? = null,
    val note: String? = null
)
