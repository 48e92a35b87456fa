/*
 * Per-MAC string config key for the custom wallpaper path; toString shows the MAC.
 */
package app.userdata

data class Pb610CustomWallpaperPathKey(val mac: String) : StringConfigKey("pb610_custom_wallpaper_path_$mac") {
    override fun toString(): String = "Pb610CustomWallpaperPath(mac=$mac)"
}
