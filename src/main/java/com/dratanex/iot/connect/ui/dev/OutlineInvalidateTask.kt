/*
 * Runnable acting by kind: 0 passes setLoadingVisible whether the battery-info scroll view is off
 * the top (scrollY > 0); 1 and others invalidate a view's or the down-orientation image's outline.
 */
package com.dratanex.iot.connect.ui.dev

import android.view.KeyEvent
import android.view.View

class OutlineInvalidateTask(private val target: KeyEvent.Callback, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as PB610BatteryInfoActivity).run {
                val activityBinding = binding
                val y = activityBinding.scrollView.scrollY
                setLoadingVisible(y > 0)
            }
            1 -> (target as View).invalidateOutline()
            else -> (target as PB610ScreenSettingsActivity).binding.ivOrientationDown.invalidateOutline()
        }
    }
}
