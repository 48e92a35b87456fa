/*
 * Defines string constants for the three value path root names.
 */
package com.dratanex.protocol.dynamic.schema

object IdentityValuePathRoot {
    const val VALUE = "value"
    const val RAW_VALUE_HEX = "rawValueHex"
    const val COMPONENTS = "components"
}
