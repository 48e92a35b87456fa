/*
 * Shows a bottom sheet with a title and two named options. Tapping an option runs its action, if
 * one is set, and then closes the sheet, while the close icon only closes it. The texts come from
 * the constructor and are set on the views when they are created.
 */
package com.dratanex.commonui.dialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import basedialog.BaseBottomSheetDialog
import com.dratanex.iot.connect.R

class ImageSelectDialog(val title: String = "", val firstOptionName: String = "", val secondOptionName: String = "") :
    BaseBottomSheetDialog(R.layout.dialog_bottom_picture) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet restored from saved state has lost its texts and actions, so it closes instead
        // of showing again.
        if (savedInstanceState != null) dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置text文案
        view.requireViewById<TextView>(R.id.tv_title).text = title
        view.requireViewById<TextView>(R.id.tv_one_name).text = firstOptionName
        view.requireViewById<LinearLayout>(R.id.ll_one_name).setOnClickListener {
            firstOptionAction?.invoke()
            dismiss()
        }
        view.requireViewById<TextView>(R.id.tv_two_name).text = secondOptionName
        view.requireViewById<LinearLayout>(R.id.ll_two_name).setOnClickListener {
            secondOptionAction?.invoke()
            dismiss()
        }
        view.requireViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Both actions are read when the option is tapped, so they can be assigned at any time before
     * the tap; null means the option only closes the sheet.
     */
    var firstOptionAction: (() -> Unit)? = null

    var secondOptionAction: (() -> Unit)? = null

}
