package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 导航图片选择参数
 */
data class NaviImagePickerData(
    val width: Int = 0,
    val height: Int = 0,
    val rotateDegree: Int = -90,
    val outputFormat: String = "png"
) : BaseBean
