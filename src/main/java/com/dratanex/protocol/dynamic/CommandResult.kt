/*
 * Holds one command's outcome: code, name, success flag, field names, values by name, and meta.
 */
package com.dratanex.protocol.dynamic

data class CommandResult(
    val cmd: String,
    val cmdName: String,
    val success: Boolean,
    val fieldList: List<String>,
    val data: Map<String, FieldValue>,
    val meta: ResultMeta
) {
    companion object
}
