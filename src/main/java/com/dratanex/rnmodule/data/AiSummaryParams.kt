package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * AI 总结请求参数
 */
data class AiSummaryParams(
   val text: String = ""
)  : BaseBean
