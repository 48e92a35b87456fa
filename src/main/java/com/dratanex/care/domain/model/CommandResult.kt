/*
 * Result of one command: its code, name, success flag, field names, values keyed by field, and
 * metadata.
 */
package com.dratanex.care.domain.model

/**
 * 指令执行结果
 */
data class CommandResult(
    val cmd: String,
    val cmdName: String,
    val success: Boolean,
    val fieldList: List<String>,
    val data: Map<String, FieldValue>,
    val meta: ResultMeta
) : BaseBean {
    companion object {
    }
}
