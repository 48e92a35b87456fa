/*
 * Carries one optional response timeout value, left null when no timeout is given.
 */
package com.dratanex.protocol.dynamic.schema

data class CommandExecutionPolicySchema(
    val responseTimeoutMs: Long? = null
)
