/*
 * Binds the multiple-choice row, a LinearLayout with an ImageView check mark and a text view.
 * Unlike most bindings here, it offers no bind(View), so rows come only from inflate.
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

/** Binds layout item_multiple_choice_new (MultipleChoiceAdapter's row: check mark and text). */
class ItemMultipleChoiceNewBinding(private val rootView: LinearLayout, val rbCheckItem: ImageView, val tvText: TextView) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemMultipleChoiceNewBinding {
            val root = inflater.inflate(R.layout.item_multiple_choice_new, parent, false)
            if (attachToParent) parent?.addView(root)
            // rbCheckItem is an ImageView despite its prefix, so checked state must be shown by
            // changing its image. Either !! throws if its id is missing.
            return ItemMultipleChoiceNewBinding(root as LinearLayout, root.findViewById<ImageView>(R.id.rb_check_item)!!, root.findViewById<TextView>(R.id.tv_text)!!)
        }
    }
}
