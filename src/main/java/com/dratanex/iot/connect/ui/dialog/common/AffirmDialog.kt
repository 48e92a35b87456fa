/*
 * Shows a dialog fragment whose view comes from a generated binding. onCreateView inflates it,
 * clears the title and description and shows the cancel button. onStart adjusts the dialog window
 * before and after the superclass call.
 */
package com.dratanex.iot.connect.ui.dialog.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dratanex.iot.connect.R
import app.ui.binding.AffirmDialogBinding

class AffirmDialog: DialogFragment() {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: AffirmDialogBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = AffirmDialogBinding.inflate(inflater, container, false)
        binding.cancel.setOnClickListener { dismiss() }
        // No confirm action is attached, so a click on the confirm button fails.
        binding.ok.setOnClickListener { throw NullPointerException() }

        binding.title.text = null
        binding.desc.text = null
        binding.cancel.visibility = View.VISIBLE
        return binding.root
    }

    override fun onStart() {
        // The show listener is set before super.onStart(), which shows the dialog, so it is in
        // place when the show event fires.
        dialog?.let { it.setOnShowListener(WindowWidthListener(it, this)) }
        super.onStart()
        // When the fragment has no dialog, the window settings below are skipped.
        val win = dialog ?: return
        win.setCancelable(true)
        // The back button can cancel the dialog, but a tap outside it does not.
        win.setCanceledOnTouchOutside(false)
        win.window?.setBackgroundDrawableResource(R.color.trance)
    }
}
