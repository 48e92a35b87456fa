/*
 * When a BaseBindingBottomDialog is shown, finds its sheet container, gives it wrap-content height
 * and a white background rounded at the top two corners, then opens it fully expanded. Skipping
 * the collapsed state means a drag down hides the sheet instead of stopping halfway.
 */
package com.dratanex.iot.connect.ui.dialog

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dratanex.common.utils.DrawableBuilder
import com.dratanex.iot.connect.R

class BottomSheetShowListener(val dialog: BaseBindingBottomDialog<*>) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface?) {
        // Stops here if the fragment is no longer attached to a context.
        val context = dialog.context ?: return
        // Throws if the shown dialog is not a BottomSheetDialog.
        val bottomSheetDialog = di as BottomSheetDialog
        bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)?.apply {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

            // 顶部两角圆角的白色背景
            val drawable = DrawableBuilder()
                .setResources(context.resources)
                .setRoundRect(40F, 40F, 0F, 0F)
                .setSolidColor(context.getColor(R.color.white)).create()

            background = drawable
            val behavior = BottomSheetBehavior.from(this)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
        }
    }
}
