/*
 * Pairs a maximum attempt count with the list of failure names to retry on.
 */
package com.dratanex.protocol.dynamic.schema

data class WorkflowRetrySchema(
    val maxAttempts: Int,
    val retryOn: List<String>
)
