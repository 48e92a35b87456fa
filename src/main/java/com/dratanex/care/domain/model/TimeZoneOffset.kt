/*
 * Holds a time-zone label and its offset, both stored as text.
 */
package com.dratanex.care.domain.model

data class TimeZoneOffset (
    // 时区文本
    val tz: String = "",
    // 时区偏移
    val offset: String = "",
) : BaseBean
