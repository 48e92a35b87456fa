package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * MTU 事件数据
 */
data class MtuData(
    val mtu: Int = 0
) : BaseBean
