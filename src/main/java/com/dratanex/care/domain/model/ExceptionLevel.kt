/*
 * Three exception levels, whose ordinals run INFO 0, WARNING 1, SEVERE 2.
 */
package com.dratanex.care.domain.model

// 异常等级枚举
enum class ExceptionLevel {
    INFO, WARNING, SEVERE
}
