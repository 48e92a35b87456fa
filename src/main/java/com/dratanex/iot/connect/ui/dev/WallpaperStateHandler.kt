/*
 * Forwards wallpaper state updates straight to the activity's wallpaper loader.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.iot.connect.viewModel.WallpaperState

internal fun PB610DetailActivity.onWallpaperState(state: WallpaperState) {
    loadWallpaper(state)
}
