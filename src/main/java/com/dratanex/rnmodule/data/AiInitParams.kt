package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * AI 初始化回调参数
 */
data class AiInitParams(
    val type: Int = 0,
    val deviceUid: String = "",
    val timeout: Int = 0
)  : BaseBean
