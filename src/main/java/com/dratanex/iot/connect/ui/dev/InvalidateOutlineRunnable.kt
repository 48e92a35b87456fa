/*
 * Runnable that makes the screen-settings preview image recompute its outline.
 */
package com.dratanex.iot.connect.ui.dev

class InvalidateOutlineRunnable(private val activity: PB610ScreenSettingsActivity) : Runnable {
    override fun run() {
        activity.binding.ivPreviewImage.invalidateOutline()
    }
}
