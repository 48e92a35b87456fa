package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 歌词颜色数据
 */
data class LyricColorData(
    val color: String = ""
) : BaseBean
