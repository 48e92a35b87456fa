/*
 * Renders one PB610ScreenSettingsUiState snapshot onto the activity's binding views. The theme is
 * applied first, then the screen diagrams, the wallpaper preview, the text-color choice and the
 * orientation choice are refreshed. Each call rewrites the views it touches from the state, so the
 * screen follows the latest state. The exception is an index outside 0 and 1, which leaves the
 * earlier styling in place.
 */
package com.dratanex.iot.connect.ui.dev

import android.view.View
import coil3.load
import coil3.request.placeholder
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.viewModel.PB610ScreenSettingsUiState
import com.dratanex.iot.connect.viewModel.toImageData

/**
 * 整体 UiState 观察者，执行：
 * 1. applyThemeSelection(主题)
 * 2. 屏幕上/下示意图
 * 3. 当前已选壁纸预览(Coil)
 * 4. 文字颜色选中/未选中样式与颜色
 * 5. 显示方向选中/未选中背景
 */
internal class ScreenStateObserver(private val activity: PB610ScreenSettingsActivity) {
    suspend operator fun invoke(uiState: PB610ScreenSettingsUiState) {
        // 1. 主题切换
        activity.applyThemeSelection(uiState.theme)
        // 1.1 根据设备类型选择示意图
        val isForeign = uiState.isForeignTradeDevice
        // The foreign-trade flag picks between the pb610_w_ and plain pb610_ mipmaps, and both the
        // up and down images are set on every call so they always come from the same set.
        activity.binding.screenUpImage.setImageResource(
            if (isForeign) R.mipmap.pb610_w_screen_up else R.mipmap.pb610_screen_up
        )
        activity.binding.screenDownImage.setImageResource(
            if (isForeign) R.mipmap.pb610_w_screen_down else R.mipmap.pb610_screen_down
        )
        // 2. 当前已选壁纸预览
        val uiSelected = uiState.uiSelectedWallpaper
        // Coil loads the result of toImageData into the preview asynchronously and shows
        // pb610_bg_1 until it arrives.
        activity.binding.wallpaperPreview.load(uiSelected.toImageData()) {
            placeholder(R.mipmap.pb610_bg_1)
        }
        // 3. 文字颜色：根据索引从 binding 取对应控件并设置背景与文本颜色
        when (uiState.textColorIndex) {
            // Index 0 selects the dark swatch, hides the light check and paints both preview texts
            // white. This when has no else, so any other index leaves the last styling untouched.
            0 -> {
                activity.binding.textColorDarkItem.background = activity.getDrawable(R.drawable.bg_text_color_dark_selected_std)
                activity.binding.textColorDarkCheck.visibility = View.VISIBLE
                activity.binding.textColorLightItem.background = activity.getDrawable(R.drawable.bg_text_color_light_unselected)
                activity.binding.textColorLightCheck.visibility = View.GONE
                val whiteColor = activity.getColor(R.color.white)
                activity.binding.previewPrimaryText.setTextColor(whiteColor)
                activity.binding.previewSecondaryText.setTextColor(whiteColor)
            }
            // Index 1 mirrors branch 0: the light swatch is selected, the dark one is deselected,
            // and the preview texts turn black.
            1 -> {
                activity.binding.textColorDarkItem.background = activity.getDrawable(R.drawable.bg_text_color_dark_unselected)
                activity.binding.textColorDarkCheck.visibility = View.GONE
                activity.binding.textColorLightItem.background = activity.getDrawable(R.drawable.bg_text_color_light_selected_std)
                activity.binding.textColorLightCheck.visibility = View.VISIBLE
                val blackColor = activity.getColor(R.color.black)
                activity.binding.previewPrimaryText.setTextColor(blackColor)
                activity.binding.previewSecondaryText.setTextColor(blackColor)
            }
        }
        // 4. 显示方向：根据索引切换两项的背景与显隐
        when (uiState.orientationIndex) {
            // Each branch sets both orientation items, so exactly one shows the selected
            // background and check. For example, index 1 deselects the first item and selects the
            // second.
            0 -> {
                activity.binding.orientationFirstItem.background = activity.getDrawable(R.drawable.bg_wallpaper_item_selected_std)
                activity.binding.orientationFirstCheck.visibility = View.VISIBLE
                activity.binding.orientationSecondItem.background = activity.getDrawable(R.drawable.bg_wallpaper_item_unselected)
                activity.binding.orientationSecondCheck.visibility = View.GONE
            }
            1 -> {
                activity.binding.orientationFirstItem.background = activity.getDrawable(R.drawable.bg_wallpaper_item_unselected)
                activity.binding.orientationFirstCheck.visibility = View.GONE
                activity.binding.orientationSecondItem.background = activity.getDrawable(R.drawable.bg_wallpaper_item_selected_std)
                activity.binding.orientationSecondCheck.visibility = View.VISIBLE
            }
        }
    }
}
