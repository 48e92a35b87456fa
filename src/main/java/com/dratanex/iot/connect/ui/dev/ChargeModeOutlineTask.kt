/*
 * Runnable that acts by kind: 0 passes setTipVisible whether the charge-mode scroll view is off
 * the top (scrollY > 0); other kinds invalidate an ImageView's outline.
 */
package com.dratanex.iot.connect.ui.dev

import android.view.KeyEvent
import android.widget.ImageView

class ChargeModeOutlineTask(private val target: KeyEvent.Callback, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as PB610ChargeModeActivity).run {
                val activityBinding = binding
                val y = activityBinding.scrollView.scrollY
                setTipVisible(y > 0)
            }
            else -> (target as ImageView).invalidateOutline()
        }
    }
}
