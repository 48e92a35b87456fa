/*
 * Wraps the PB610 connection-help dialog content, a layout whose root is a single TextView, so the
 * binding holds nothing but that root.
 */
package com.dratanex.iot.connect.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout dialog_pb610_connection_help_content. */
class DialogPb610ConnectionHelpContentBinding(
    private val rootView: TextView,
) : ViewBinding {
    override fun getRoot(): TextView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): DialogPb610ConnectionHelpContentBinding {
            val root = inflater.inflate(R.layout.dialog_pb610_connection_help_content, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * bind only casts and looks up no ids, so passing a view that is not a TextView throws
         * ClassCastException.
         */
        @JvmStatic
        fun bind(root: View): DialogPb610ConnectionHelpContentBinding = DialogPb610ConnectionHelpContentBinding(
            root as TextView,
        )
    }
}
