package com.dratanex.care.domain.model

/**
 * 异常汇总项
 */
data class ExceptionSummaryItem(
    val bitIndex: Int,      // 位索引
    val count: Int,         // 异常计数
    val timestamp: Long,    // 异常时间戳
    val value: Int          // 异常值
) : BaseBean
