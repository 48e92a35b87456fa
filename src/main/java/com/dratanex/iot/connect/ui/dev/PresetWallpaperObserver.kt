package com.dratanex.iot.connect.ui.dev

import com.dratanex.iot.connect.adapter.PB610WallpaperAdapter
import com.dratanex.iot.connect.viewModel.WallpaperItem

/** 预设壁纸列表观察者：将列表提交到 presetAdapter。 */
internal class PresetWallpaperObserver(private val activity: PB610ScreenSettingsActivity) {
    suspend operator fun invoke(list: List<WallpaperItem>) {
        (activity.presetAdapter.value as PB610WallpaperAdapter).differ.submitList(list, null)
    }
}
