package com.dratanex.iot.connect.viewModel

/** A wallpaper of the device screen: an image (resource id or URL), or the "add" tile of the settings grid. */
sealed class WallpaperItem {
    data class Image(val source: Any) : WallpaperItem()
    object AddAction : WallpaperItem()
}

/** What Coil loads for [item]: the image's source; the add tile has none. */
fun wallpaperImageSource(item: WallpaperItem): Any? = (item as? WallpaperItem.Image)?.source
