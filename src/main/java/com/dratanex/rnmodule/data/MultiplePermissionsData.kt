package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 多权限请求结果
 */
data class MultiplePermissionsData(
    val results: List<MultiplePermissionsResultItem> = emptyList(),
    val allGranted: Boolean = false
) : BaseBean
