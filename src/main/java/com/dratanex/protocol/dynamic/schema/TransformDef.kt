/*
 * Immutable transform description: a required type string, plus optional forward and reverse
 * expressions, precision, encoding, null trimming, output and display settings, and a list of
 * components.
 */
package com.dratanex.protocol.dynamic.schema

data class TransformDef(
    val type: String,
    val expression: String? = null,
    val reverseExpression: String? = null,
    val precision: Int? = null,
    val encoding: String? = null,
    val trimNull: Boolean? = null,
    val outputFormat: String? = null,
    val display: String? = null,
    val valueExpression: String? = null,
    val components: List<TransformComponent>? = null,
    val description: String? = null,
)
