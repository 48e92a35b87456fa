package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 检查权限参数
 */
data class CheckPermissionParams(
    /** 权限类型 */
    val type: String = ""
) : BaseBean
