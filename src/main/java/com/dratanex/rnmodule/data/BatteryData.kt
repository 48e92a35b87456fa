package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 电池电量数据
 */
data class BatteryData(
    val battery: Int = 0
)  : BaseBean
