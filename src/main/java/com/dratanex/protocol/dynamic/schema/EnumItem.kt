/*
 * Pairs a name with a label; being a data class, instances compare by value.
 */
package com.dratanex.protocol.dynamic.schema

data class EnumItem(val name: String, val label: String)
