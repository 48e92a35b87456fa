package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * API 返回结果（Boolean）
 */
data class ApiBooleanResult<T>(
    val success: Boolean = false,
    val data: T? = null,
    val error: ErrorPayload? = null
)  : BaseBean
