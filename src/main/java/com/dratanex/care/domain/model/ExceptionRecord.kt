package com.dratanex.care.domain.model

// 异常历史记录
data class ExceptionRecord(
    val time: Long = 0,  // 时间戳
    val id: Int = 0,     // 异常 id
    val value: Int = 0   // 异常值
) : BaseBean
