package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 操作响应
 */
data class StandardResponse<T>(
    val data:T? = null,
    val code: Int = 0,
    val message: String = ""
): BaseBean
