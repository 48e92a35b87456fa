/*
 * Holds a nullable wallpaper string and a wallpaperID integer that defaults to zero.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class CaseSetWallpaperParams(
    val wallpaper: String? = null,
    val wallpaperID: Int = 0
) : BaseBean
