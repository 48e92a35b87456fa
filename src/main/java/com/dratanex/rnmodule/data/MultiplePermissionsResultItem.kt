package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 多权限请求结果项
 */
data class MultiplePermissionsResultItem(
    val type: String = "",
    val status: PermissionStatus = PermissionStatus.NOT_DETERMINED
) : BaseBean
