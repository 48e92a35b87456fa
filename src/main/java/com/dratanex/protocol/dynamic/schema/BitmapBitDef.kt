/*
 * Holds a name, label and level string for one bitmap bit.
 */
package com.dratanex.protocol.dynamic.schema

data class BitmapBitDef(val name: String, val label: String, val level: String)
