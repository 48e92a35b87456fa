package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 说明书数据
 */

data class DeviceInstructionsData(
    val url: String = "",
    val contentType: Int = 0
) : BaseBean
