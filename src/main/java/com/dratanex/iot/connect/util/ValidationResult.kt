package com.dratanex.iot.connect.util

import com.dratanex.care.domain.model.BaseBean

/**
 * 验证结果
 */
data class ValidationResult(
    val isValid: Boolean,
    val errorMessage: String = ""
) : BaseBean
