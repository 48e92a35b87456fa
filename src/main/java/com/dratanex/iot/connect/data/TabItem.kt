package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.iot.connect.viewModel.MainTab

/**
 * Tab数据
 */
data class TabItem(
    val tab: MainTab,
    val title: Int= 0,
    val iconRes: Int= 0,
    val selectedIconRes: Int? = null
) : BaseBean
