package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * AI 翻译请求参数
 */
data class AiTranslateParams(
    val text: String = "",
    val from: String = "",
    val to: String = ""
)  : BaseBean
