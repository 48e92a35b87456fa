/*
 * Holds one component's name, byte offset and size, and type, plus an optional unit, minimum width
 * and padding string.
 */
package com.dratanex.protocol.dynamic.schema

data class TransformComponent(
    val name: String,
    val byteOffset: Int,
    val byteSize: Int,
    val type: String,
    val unit: String? = null,
    val minWidth: Int? = null,
    val padChar: String? = null,
)
