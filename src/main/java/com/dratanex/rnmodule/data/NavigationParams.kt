package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 导航事件参数
 */
data class NavigationParams<T>(
    val pageType: String = "",
    val data: T? = null
) : BaseBean
