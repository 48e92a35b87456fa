/*
 * Shows a dialog whose heading comes from the optional "title" argument and which is sized to a
 * share of the screen width once it starts. Each of its three buttons runs a chain: the click
 * listener calls a private companion handler, which calls a public body function, which closes the
 * dialog. The dialog instance and the clicked view are passed down this chain as parameters, so
 * the dialog keeps no fields of its own.
 */
package com.dratanex.iot.connect.producttest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.dratanex.iot.connect.R

/**
 * Dialog with a title and enable, disable and cancel buttons; every button closes it.
 */
class SwitchSelectionDialog : DialogFragment() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE removes the framework title bar, so the layout's own title TextView is
        // the only heading shown.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_switch_selection, container, false)
    }
    
    override fun onStart() {
        super.onStart()
        // This runs in onStart because the dialog window exists by then; a 1080 px wide screen
        // gives 864 px, and the height wraps the content.
        dialog?.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.8).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // If there are no arguments or no "title" key, the title is empty text and the dialog
        // still opens.
        val title = arguments?.getString("title") ?: ""
        
        // requireViewById throws if the inflated layout lacks one of these ids, so the layout and
        // these ids must stay in step.
        val tvDialogTitle = view.requireViewById<TextView>(R.id.tv_dialog_title)
        val btnEnable = view.requireViewById<MaterialButton>(R.id.btn_enable)
        val btnDisable = view.requireViewById<MaterialButton>(R.id.btn_disable)
        val btnCancel = view.requireViewById<MaterialButton>(R.id.btn_cancel)

        tvDialogTitle.text = title

        btnEnable.setOnClickListener { onEnableClick(this, it) }
        btnDisable.setOnClickListener { onDisableClick(this, it) }
        btnCancel.setOnClickListener { onCancelClick(this, it) }
    }
    
    companion object {

        /**
         * The body functions hold the button behaviour; the private handlers only forward to them,
         * so behaviour changes belong here.
         */
        fun enableClickBody(dialog: SwitchSelectionDialog, view: View){
            dialog.dismiss()
        }

        private fun onEnableClick(dialog: SwitchSelectionDialog,view: View) {
            enableClickBody(dialog,view)
        }

        fun disableClickBody(dialog: SwitchSelectionDialog, view: View){
            dialog.dismiss()
        }

        private fun onDisableClick(dialog: SwitchSelectionDialog,view: View) {
            disableClickBody(dialog,view)
        }

        fun cancelClickBody(dialog: SwitchSelectionDialog, view: View){
            dialog.dismiss()
        }

        private fun onCancelClick(dialog: SwitchSelectionDialog,view: View) {
            cancelClickBody(dialog,view)
        }
    }
}
