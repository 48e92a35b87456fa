package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * AI 录音开始参数
 */
data class AiStartRecordingParams(
    val recordingType: Int = 0,
    val type: Int = 0,
    val from: String? = null,
    val to: String? = null
)  : BaseBean
