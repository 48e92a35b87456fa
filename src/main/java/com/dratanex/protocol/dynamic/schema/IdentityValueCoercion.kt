/*
 * Defines the coercion name strings, and supported gathers all three of them.
 */
package com.dratanex.protocol.dynamic.schema

object IdentityValueCoercion {
    const val STRING = "string"
    const val INTEGER = "integer"
    const val BYTES = "bytes"

    val supported = setOf(STRING, INTEGER, BYTES)
}
