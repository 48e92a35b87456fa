package com.dratanex.network.dto.x783

import com.dratanex.care.domain.model.BaseBean

/**
 * @Description  定制化手表描述
 */
data class CustomerWallpaperDetail(
    val wallpaperUrl: String = "",
    val fileName: String = "",
    val size:Int = 0
) : BaseBean
