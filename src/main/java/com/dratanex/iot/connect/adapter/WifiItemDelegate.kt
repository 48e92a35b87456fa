/*
 * Adapts Wi-Fi network rows to a generic item-delegate list. It claims any item that is a WifiInfo
 * and inflates through the supplied factory without attaching to the parent. It then forwards each
 * bind to the onBind lambda.
 */
package com.dratanex.iot.connect.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.dratanex.care.domain.model.WifiInfo
import app.ui.binding.WifiItemBinding
import recycler.ItemDelegate
import recycler.ItemViewHolder

class WifiItemDelegate<T : WifiItemBinding>(
    private val inflater: (LayoutInflater, ViewGroup, Boolean) -> T,
    private val onBind: (ItemViewHolder, WifiItemBinding, WifiInfo, Int) -> Unit
) :
    ItemDelegate {

    override fun isForItem(type: Int, data: Any?): Boolean {
        return data is WifiInfo
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup): ViewBinding {
        return this.inflater(inflater, parent, false)
    }

    override fun bind(binding: ViewBinding, data: Any?, id: Int, holder: ItemViewHolder) {
        // The casts rely on isForItem having matched a WifiInfo to this delegate.
        onBind(holder, binding as WifiItemBinding, data as WifiInfo, id)
    }
}
