/*
 * Dispatches one of three activity handlers by kind, casting activity and value to the types that
 * branch expects, so a kind paired with the wrong activity throws ClassCastException.
 */
package com.dratanex.iot.connect.ui.dev

import androidx.activity.OnBackPressedCallback
import com.dratanex.iot.connect.viewModel.WallpaperState
import com.dratanex.uikit.dialog.DialogSlotBase

/**
 * Shared callback; [kind] selects which activity's handler runs.
 */
class PB610CallbackLambda(
    val activity: PB610BaseActivity,
    val kind: Int,
) : Function1<Any?, Any> {
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                val detailActivity = activity as PB610DetailActivity
                val callback = value as OnBackPressedCallback
                // Any back press routed here closes the page; the callback is neither disabled nor
                // forwarded.
                detailActivity.closePage()
                return Unit
            }
            1 -> {
                val screenActivity = activity as PB610ScreenSettingsActivity
                val data = value as WallpaperState
                screenActivity.viewModel.selectWallpaper(data)
                return Unit
            }
            else -> {
                val settingsActivity = activity as PB610SettingsActivity
                val dialog = value as DialogSlotBase<*>
                // Only installs the confirm action, replacing any previous onConfirm; the deletion
                // runs later, when the user confirms the dialog.
                dialog.onConfirm = { settingsActivity.onDeleteConfirmed() }
                return Unit
            }
        }
    }
}
