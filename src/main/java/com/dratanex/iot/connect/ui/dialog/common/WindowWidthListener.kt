/*
 * When the dialog is shown, sets its window to a fixed width in pixels, derived from the screen
 * density and rounded to the nearest pixel.
 */
package com.dratanex.iot.connect.ui.dialog.common

import android.app.Dialog
import android.content.DialogInterface
import android.view.ViewGroup

internal class WindowWidthListener(private val dialog: Dialog,private val frag:AffirmDialog) : DialogInterface.OnShowListener {
    /**
     * This runs after show, once the window exists. At density 2.0, 320 × 2 + 0.5 = 640.5, which
     * truncates to 640 px.
     */
    override fun onShow(dialogInterface: DialogInterface?) {
        // 320dp wide, height wraps the content
        dialog.window?.setLayout(
            (320f * frag.requireContext().resources.displayMetrics.density + 0.5f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
