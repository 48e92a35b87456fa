/*
 * Pushes each emitted preset wallpaper list straight into the activity's presetAdapter through
 * submitList.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.iot.connect.viewModel.PB610WallpaperItem

/** 预设壁纸列表观察者：将列表提交到 presetAdapter。 */
internal class PresetWallpaperObserver(private val activity: PB610ScreenSettingsActivity) {
    suspend operator fun invoke(list: List<PB610WallpaperItem>) {
        activity.presetAdapter.submitList(list)
    }
}
