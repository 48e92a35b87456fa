package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 选择图片返回数据
 */
data class ChooseImageData(
    /** 图片数据 */
    val imageData: String = "",
    /** 图片宽度 */
    val width: Int = 0,
    /** 图片高度 */
    val height: Int = 0,
    /** 图片大小 */
    val fileSize: Int = 0,
    /** 本地文件路径 */
    val filePath: String = ""
) : BaseBean
