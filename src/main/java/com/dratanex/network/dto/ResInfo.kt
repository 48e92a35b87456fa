package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

/**
 * 资源信息
 */
data class ResInfo(
    val id: Int = 0,
    val url: String = "",
    val linkUrl: String = "",
    val sort: Int = 0
) : BaseBean
