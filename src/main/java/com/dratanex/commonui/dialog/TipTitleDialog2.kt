/*
 * Shows a non-cancelable tip dialog with its title hidden, whose cancel and confirm buttons both
 * just dismiss it. onCreateView inflates the content, clears both texts and wires the buttons.
 * onStart then sets the window width and rounded background each time the dialog starts.
 */
package com.dratanex.commonui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dratanex.iot.connect.R

class TipTitleDialog2: DialogFragment() {
    private var titleText: TextView? = null
    private var tipText: TextView? = null
    private var cancelButton:TextView?=null
    private var sureButton:TextView?=null
    @SuppressLint("ObjectAnimatorBinding", "MissingInflatedId")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Requires the fragment to be shown as a dialog, where dialog is already set by the time
        // onCreateView runs. The no-title feature must be requested before any content is attached
        // to the dialog.
        val dialog = dialog!!
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val mContentView: View =
            LayoutInflater.from(activity).inflate(R.layout.dialog_tip_titil2,null, false)
        titleText = mContentView.findViewById(R.id.title)
        tipText = mContentView.findViewById(R.id.tv_tip)
        cancelButton =mContentView.findViewById(R.id.tv_cancel)
        sureButton = mContentView.findViewById(R.id.tv_sure)
        titleText?.visibility = View.GONE
        sureButton?.setOnClickListener { dismiss() }
        cancelButton?.setOnClickListener { dismiss() }
        titleText?.text = null
        tipText?.text=null
        return mContentView
    }
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // The width is 310dp converted to pixels and rounded: at density 2.0, 310*2+0.5 =
            // 620.5 becomes 620 px. The height wraps the content.
            dialog.window!!
                .setLayout((310 * requireContext().resources.displayMetrics.density + 0.5f).toInt(),ViewGroup.LayoutParams.WRAP_CONTENT)

            dialog.window!!.setBackgroundDrawable(
                requireContext().getDrawable(
                    R.drawable.bg_dialog_round
                )
            )
            // Neither back press nor an outside touch closes the dialog, so from the UI it closes
            // through its buttons.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
        }
    }
}
