/*
 * One exception history entry: its timestamp, bit index and value.
 */
package com.dratanex.care.domain.model

data class ExceptionHistoryItem(
    val timestamp: Long,
    val bitIndex: Int,
    val value: Int
): BaseBean
