/*
 * Either bit or bitRange may be null; mapping is always required.
 */
package com.dratanex.protocol.dynamic.schema

data class ControlBitDef(
    val bit: Int? = null,
    val bitRange: List<Int>? = null,
    val mapping: Map<String, String>
)
