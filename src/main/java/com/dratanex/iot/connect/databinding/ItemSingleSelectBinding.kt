/*
 * Binds item_single_select, whose root is a UListItemView, through either inflate or bind; there
 * are no child fields.
 */
package com.dratanex.iot.connect.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dratanex.uikit.widget.UListItemView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout item_single_select (its callers use only the root). */
class ItemSingleSelectBinding(private val rootView: UListItemView) : ViewBinding {
    override fun getRoot(): UListItemView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ItemSingleSelectBinding {
            val root = inflater.inflate(R.layout.item_single_select, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Wrapping is only a cast, so a view of another type throws ClassCastException.
         */
        @JvmStatic
        fun bind(root: View): ItemSingleSelectBinding = ItemSingleSelectBinding(root as UListItemView)
    }
}
