package com.dratanex.iot.connect.ui.dev

import com.dratanex.iot.connect.adapter.PB610WallpaperAdapter
import com.dratanex.iot.connect.viewModel.WallpaperItem

/** 自定义壁纸列表观察者：将列表提交到 customAdapter。 */
internal class CustomWallpaperObserver(private val activity: PB610ScreenSettingsActivity) {
    suspend operator fun invoke(list: List<WallpaperItem>) {
        (activity.customAdapter.value as PB610WallpaperAdapter).differ.submitList(list, null)
    }
}
