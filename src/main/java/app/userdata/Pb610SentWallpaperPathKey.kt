/*
 * Per-MAC string config key for the sent wallpaper path; toString shows the MAC.
 */
package app.userdata

data class Pb610SentWallpaperPathKey(val mac: String) : StringConfigKey("pb610_sent_custom_wallpaper_path_$mac") {
    override fun toString(): String = "Pb610SentWallpaperPath(mac=$mac)"
}
