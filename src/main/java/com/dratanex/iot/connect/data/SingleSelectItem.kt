package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 单选数据
 */
data class SingleSelectItem(
    val name: String = "", //文字
    val des: String = "",
    val code: String = "",
    var isSelected: Boolean = false
) : BaseBean
