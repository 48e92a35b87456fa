/*
 * Screen-settings state: selected wallpaper, text colour and orientation as Int indices, a theme,
 * and a device flag.
 */
package com.dratanex.iot.connect.viewModel

import app.ui.theme.ScreenSettingsTheme

data class PB610ScreenSettingsUiState(
    val uiSelectedWallpaper: WallpaperState,
    val textColorIndex: Int,
    val orientationIndex: Int,
    val theme: ScreenSettingsTheme,
    val isForeignTradeDevice: Boolean
)
