package com.dratanex.iot.connect.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout item_product_item_end_tip. */
class ItemProductItemEndTipBinding(
    private val rootView: TextView,
) : ViewBinding {
    override fun getRoot(): TextView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ItemProductItemEndTipBinding {
            val root = inflater.inflate(R.layout.item_product_item_end_tip, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): ItemProductItemEndTipBinding = ItemProductItemEndTipBinding(
            root as TextView,
        )
    }
}
