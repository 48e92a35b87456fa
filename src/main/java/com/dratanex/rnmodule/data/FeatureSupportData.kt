package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 特性支持检查响应
 */
data class FeatureSupportData(
    val supported: Boolean = false
) : BaseBean
