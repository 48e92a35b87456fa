package com.dratanex.network.dto.x783

import com.dratanex.care.domain.model.BaseBean

/**
 * @Description  帮助文档详细配置（content富文本带样式）
 */
data class HelpConfig(
    val configId: Long = 0L,
    val title: String = "",
    val content: String = ""
) : BaseBean
