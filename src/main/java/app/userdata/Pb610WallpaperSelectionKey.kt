/*
 * Per-MAC string config key for the wallpaper selection; toString shows the MAC.
 */
package app.userdata

data class Pb610WallpaperSelectionKey(val mac: String) : StringConfigKey("pb610_selected_wallpaper_selection_$mac") {
    override fun toString(): String = "Pb610WallpaperSelection(mac=$mac)"
}
