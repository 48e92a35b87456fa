package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 日志事件参数
 */
data class LogParams(
    val type: String = "",
    val message: String = ""
) : BaseBean
