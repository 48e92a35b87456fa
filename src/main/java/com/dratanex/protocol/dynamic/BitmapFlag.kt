/*
 * Holds one named flag tied to a bit, with label and level.
 */
package com.dratanex.protocol.dynamic

data class BitmapFlag(val bit: Int, val name: String,val label: String, val level: String)
