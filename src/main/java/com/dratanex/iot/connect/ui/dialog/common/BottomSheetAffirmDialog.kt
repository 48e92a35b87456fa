package com.dratanex.iot.connect.ui.dialog.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.ui.dialog.BaseBindingBottomDialog
import app.ui.binding.BottomSheetAffirmDialogBinding

class BottomSheetAffirmDialog: BaseBindingBottomDialog() {

    override fun createBinding(inflater: LayoutInflater, ctn: ViewGroup?): ViewBinding {
        return BottomSheetAffirmDialogBinding.inflate(inflater, ctn, false)
    }

    override fun onSetupFinished() {
    }

    override fun onInitView() {
        (binding!! as BottomSheetAffirmDialogBinding).apply {
            // Texts start empty instead of showing the layout's own text.
            title.text = null
            desc.text = null
            ok.text = null
            cancel.text = null

            cancel.visibility = View.VISIBLE

            // Close, ok and cancel all just dismiss; none reports which one was pressed.
            close.setOnClickListener {
                dismiss()
            }
            ok.setOnClickListener {
                dismiss()
            }
            cancel.setOnClickListener {
                dismiss()
            }
        }
    }
}
