/*
 * Holds a wallpaper id and an image string, both nullable and null by default.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class WallpaperBean(
    var img: String?= null,
    var wallpaperId: Int?= null
): BaseBean
