/*
 * Two wallpaper kinds, preset or custom, both usable as a BaseBean.
 */
package com.dratanex.care.domain.enum_

import com.dratanex.care.domain.model.BaseBean

enum class WallpaperType : BaseBean {
    PRESET,
    CUSTOM
}
