/*
 * Per-id occurrence count plus the latest time and value, all defaulting to zero.
 */
package com.dratanex.care.domain.model

data class ExceptionStatistics(
    val id: Int = 0,
    val count: Int = 0,            // 次数
    val lastOccurrenceTime: Long = 0,  // 最近一次时间
    val lastValue: Int = 0         // 最近一次的值
) : BaseBean
