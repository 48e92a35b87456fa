/*
 * Holds the identifiers to poll and a positive interval, both checked on construction.
 */
package com.dratanex.protocol.dynamic.schema

/**
 * 轮询请求：待轮询的标识集合及轮询间隔。
 */
data class SchemaPollingRequest(
    val identifiers: Set<String>,
    val intervalMs: Long
) {
    init {
        // Rejects empty or all-blank sets, but blank entries next to a real identifier are kept.
        require(identifiers.any { it.isNotBlank() }) { "Polling identifiers must not be empty." }
        require(intervalMs > 0) { "Polling interval must be positive." }
    }
}
