/*
 * Dispatches by kind to a detail, screen settings or settings handler, each casting activity and
 * value to what that branch needs; every branch returns Unit.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.iot.connect.viewModel.WallpaperState
import com.dratanex.uikit.dialog.DialogSlotBase

/**
 * Shared callback; [kind] selects which activity's handler runs.
 */
class PB610DialogLambda(
    val activity: PB610BaseActivity,
    val kind: Int,
) : Function1<Any?, Any> {
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                val detailActivity = activity as PB610DetailActivity
                val dialog = value
                // The device is dropped from the bind list before the page closes, so the removal
                // is issued while the activity is still open.
                detailActivity.viewModel.removeDeviceFromBindList()
                detailActivity.closePage()
                return Unit
            }
            1 -> {
                val screenActivity = activity as PB610ScreenSettingsActivity
                // Only custom wallpapers can be removed; any other WallpaperState throws at this
                // cast.
                val data = value as WallpaperState.Custom
                screenActivity.viewModel.removeCustomWallpaper(data)
                return Unit
            }
            else -> {
                val settingsActivity = activity as PB610SettingsActivity
                val dialog = value as DialogSlotBase<*>
                dialog.onConfirm = { PB610ScreenSettingsAdapterAction(settingsActivity, 0).invoke() }
                return Unit
            }
        }
    }
}
