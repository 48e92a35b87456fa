package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * RN 通用错误结构
 */

data class ErrorPayload(
    val code: ErrorCode = ErrorCode.UNKNOWN_ERROR,
    val message: String = ""
) : BaseBean
