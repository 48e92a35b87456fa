/*
 * Defines the text and hex format strings, and supported holds both of them.
 */
package com.dratanex.protocol.dynamic.schema

object IdentityValueFormat {
    const val TEXT = "text"
    const val HEX = "hex"

    val supported = setOf(TEXT, HEX)
}
