/*
 * Runnable that makes the screen-settings up-orientation image recompute its outline.
 */
package com.dratanex.iot.connect.ui.dev

class ScreenSettingsOutlineRunnable(private val activity: PB610ScreenSettingsActivity) : Runnable {
    override fun run() {
        activity.binding.ivOrientationUp.invalidateOutline()
    }
}
