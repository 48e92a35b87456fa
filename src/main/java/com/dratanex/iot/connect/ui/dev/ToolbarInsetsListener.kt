/*
 * Insets callback for PB610 activities that uses the activity only to read the dp_44 dimension.
 */
package com.dratanex.iot.connect.ui.dev

import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import com.dratanex.iot.connect.R

// Grows the toolbar by the top inset and pads its content below it
class ToolbarInsetsListener(private val activity: PB610BaseActivity) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemInsets = insets.getInsets(519)
        val top = systemInsets.top
        val f = activity.resources.getDimensionPixelSize(R.dimen.dp_44)
        // For example, a 63 px top inset plus a 132 px dimension gives a height of 195 px.
        val desiredHeight = top + f
        val lp = view.layoutParams
        // Layout params are reassigned only on change, because setting them requests a new layout
        // pass on every insets dispatch.
        if (lp.height != desiredHeight) {
            lp.height = desiredHeight
            view.layoutParams = lp
        }
        view.setPadding(0, top, 0, 0)
        return insets
    }
}
