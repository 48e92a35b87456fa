/*
 * Bundles a theme key with its showcase, dashboard and motion sub-themes as one immutable value.
 */
package app.ui.theme

import com.dratanex.iot.connect.ui.dev.theme.PB610ThemeKey

data class DetailTheme(
    val key: PB610ThemeKey,
    val showcase: PB610ShowcaseTheme,
    val dashboard: DashboardTheme,
    val motion: DetailMotionTheme
)
