package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 获取指令参数
 */
data class GetInstructionsParams(
    val deviceName: String = "",
    val deviceId: String? = null
) : BaseBean
