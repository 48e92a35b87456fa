/*
 * Binds the USB device-found dialog content: a LinearLayout root holding the product-name text and
 * the add-device button. The binding is reached either through inflate or through bind on an
 * existing view.
 */
package com.dratanex.iot.connect.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout dialog_usb_device_found_content. */
class DialogUsbDeviceFoundContentBinding(
    private val rootView: LinearLayout,
    val tvProductName: TextView,
    val btnAddDevice: Button,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): DialogUsbDeviceFoundContentBinding {
            val root = inflater.inflate(R.layout.dialog_usb_device_found_content, parent, false)
            // attachToParent only takes effect when parent is non-null; the inflated root is
            // returned through bind either way.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Looks up tvProductName and btnAddDevice by id under root; requireViewById throws if
         * either is missing.
         */
        @JvmStatic
        fun bind(root: View): DialogUsbDeviceFoundContentBinding = DialogUsbDeviceFoundContentBinding(
            root as LinearLayout,
            root.requireViewById(R.id.tvProductName),
            root.requireViewById(R.id.btnAddDevice),
        )
    }
}
