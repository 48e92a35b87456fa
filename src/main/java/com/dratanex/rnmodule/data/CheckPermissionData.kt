package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 检查权限返回数据
 */
data class CheckPermissionData(
    /** 权限状态 */
    val status: PermissionStatus = PermissionStatus.NOT_DETERMINED
) : BaseBean
