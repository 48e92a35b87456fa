package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * AI 录音停止参数
 */
data class AiStopRecordingParams(
    val recordingType: Int = 0,
    val type: Int = 0
)  : BaseBean
