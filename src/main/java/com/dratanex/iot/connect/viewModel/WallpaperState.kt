package com.dratanex.iot.connect.viewModel

import androidx.annotation.DrawableRes
import java.io.File

/**
 * A wallpaper of the PB610's screen (the screen-saver picture): one of the presets (its index, as
 * `StoredWallpaper` keeps it, and its art) or a custom picture cropped from the album or camera.
 */
sealed class WallpaperState {
    data class Preset(val index: Int, @DrawableRes val res: Int) : WallpaperState()
    data class Custom(val id: String, val path: String) : WallpaperState()
}

/** What Coil loads for the wallpaper: the preset's art or the custom picture's file. */
fun WallpaperState.data(): Any = when (this) {
    is WallpaperState.Preset -> res
    is WallpaperState.Custom -> File(path)
}

/** A cell of the screen-settings wallpaper grids: a wallpaper, or (state null) the add tile. */
data class PB610WallpaperItem(val state: WallpaperState?, val selected: Boolean, val enabled: Boolean = true)
