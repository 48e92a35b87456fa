/*
 * Per-MAC integer config key for the selected wallpaper index; toString shows the MAC.
 */
package app.userdata

data class Pb610WallpaperIndexKey(val mac: String) : IntConfigKey("pb610_selected_wallpaper_index_$mac") {
    override fun toString(): String = "Pb610WallpaperIndex(mac=$mac)"
}
