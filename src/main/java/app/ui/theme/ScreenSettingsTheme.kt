/*
 * Drawable resources for selection states in screen settings, tied to a theme key. Every drawable
 * has a default, so Kotlin callers need to pass only the key.
 */
package app.ui.theme

import androidx.annotation.DrawableRes
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.dev.theme.PB610ThemeKey

data class ScreenSettingsTheme(
    val key: PB610ThemeKey,
    @DrawableRes val selectIcon: Int = R.mipmap.pb610_select,
    @DrawableRes val optionSelectedBackground: Int = R.drawable.bg_wallpaper_item_selected_std,
    @DrawableRes val darkTextSelectedBackground: Int = R.drawable.bg_text_color_dark_selected_std,
    @DrawableRes val lightTextSelectedBackground: Int = R.drawable.bg_text_color_light_selected_std
)
