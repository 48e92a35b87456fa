/*
 * Shows a bottom-sheet dialog built on BaseBindingBottomDialog. createBinding supplies the
 * inflated binding, and onInitView clears the four text fields, makes cancel visible and sets
 * every button to dismiss the sheet.
 */
package com.dratanex.iot.connect.ui.dialog.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dratanex.iot.connect.ui.dialog.BaseBindingBottomDialog
import app.ui.binding.BottomSheetAffirmDialogBinding

class BottomSheetAffirmDialog: BaseBindingBottomDialog<BottomSheetAffirmDialogBinding>() {

    override fun createBinding(inflater: LayoutInflater, ctn: ViewGroup?): BottomSheetAffirmDialogBinding {
        return BottomSheetAffirmDialogBinding.inflate(inflater, ctn, false)
    }

    override fun onSetupFinished() {
    }

    override fun onInitView() {
        // The !! throws NullPointerException if _binding is still null when onInitView runs.
        _binding!!.apply {
            title.text = null
            desc.text = null
            ok.text = null
            cancel.text = null

            cancel.visibility = View.VISIBLE

            close.setOnClickListener {
                dismiss()
            }
            // Close, ok and cancel all just dismiss, so no button reports a choice to the caller.
            ok.setOnClickListener {
                dismiss()
            }
            cancel.setOnClickListener {
                dismiss()
            }
        }
    }
}
