package com.dratanex.iot.connect.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout item_product_item_title. */
class ItemProductItemTitleBinding(
    private val rootView: TextView,
) : ViewBinding {
    override fun getRoot(): TextView = rootView
    val labelText: TextView get() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ItemProductItemTitleBinding {
            val root = inflater.inflate(R.layout.item_product_item_title, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): ItemProductItemTitleBinding = ItemProductItemTitleBinding(
            root as TextView,
        )
    }
}
