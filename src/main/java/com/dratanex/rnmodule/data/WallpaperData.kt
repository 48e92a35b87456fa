/*
 * Wraps one wallpaper id, defaulting to 0, for module-internal use.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

internal data class WallpaperData(
    val wallpaperId: Int = 0,
) : BaseBean
