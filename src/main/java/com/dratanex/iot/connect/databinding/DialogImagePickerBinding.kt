/*
 * Builds the image-picker dialog's binding, either by inflating the layout or by wrapping an
 * existing view. inflate always ends in bind, so both paths look up the title, close icon and two
 * option rows the same way.
 */
package com.dratanex.iot.connect.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout dialog_image_picker. */
class DialogImagePickerBinding(
    private val rootView: LinearLayout,
    val tvTitle: TextView,
    val ivClose: ImageView,
    val llTakePhoto: LinearLayout,
    val llSelectFromAlbum: LinearLayout,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): DialogImagePickerBinding {
            // Inflating with attachToParent false still lets a non-null parent supply layout
            // params; attaching is done separately below.
            val root = inflater.inflate(R.layout.dialog_image_picker, parent, false)
            // If attachToParent is true but parent is null, nothing is attached and the view stays
            // detached.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): DialogImagePickerBinding = DialogImagePickerBinding(
            root as LinearLayout,
            root.requireViewById(R.id.tvTitle),
            root.requireViewById(R.id.ivClose),
            root.requireViewById(R.id.llTakePhoto),
            root.requireViewById(R.id.llSelectFromAlbum),
        )
    }
}
