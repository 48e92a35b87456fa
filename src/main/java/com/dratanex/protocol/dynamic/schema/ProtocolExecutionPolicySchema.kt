/*
 * Carries two timing settings: sessionReadyDelayMs defaults to zero and defaultResponseTimeoutMs
 * to null.
 */
package com.dratanex.protocol.dynamic.schema

data class ProtocolExecutionPolicySchema(
    val sessionReadyDelayMs: Long = 0L,
    val defaultResponseTimeoutMs: Long? = null
)
