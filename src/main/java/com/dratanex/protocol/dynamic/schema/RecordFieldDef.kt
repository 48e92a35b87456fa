/*
 * Describes one record field by name and type, with optional size, length source, encoding, null
 * trimming, unit, enum reference, transform and maximum length.
 */
package com.dratanex.protocol.dynamic.schema

data class RecordFieldDef(
    val name: String,
    val label: String? = null,
    val type: String,
    val size: Int? = null,
    val lengthFrom: String? = null,
    val encoding: String? = null,
    val trimNull: Boolean? = null,
    val unit: String? = null,
    val enumRef: String? = null,
    val transform: String? = null,
    val maxLength: Int? = null
)
