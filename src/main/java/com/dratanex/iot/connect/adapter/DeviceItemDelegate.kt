package com.dratanex.iot.connect.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import recycler.ItemDelegate
import recycler.ItemViewHolder
import androidx.viewbinding.ViewBinding
import devicecard.DeviceItem

/**
 * Renders every DeviceItem as a card; the click and binding logic live in clickHandler, which
 * gets the typed binding, item and payloads.
 */
class DeviceItemDelegate<B : ViewBinding>(
    val bindingFactory: (LayoutInflater, ViewGroup?, Boolean) -> B,
    val clickHandler: (B, DeviceItem, List<Any>) -> Unit
) : ItemDelegate {
    /**
     * Any DeviceItem matches, whatever its position.
     */
    override fun isForItem(
        type: Int,
        data: Any?
    ): Boolean = data is DeviceItem

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewBinding = bindingFactory(inflater, parent, false)

    @Suppress("UNCHECKED_CAST")
    override fun bind(
        binding: ViewBinding,
        data: Any?,
        id: Int,
        holder: ItemViewHolder
    ) {
        // Both casts hold only because createBinding built this binding through bindingFactory.
        clickHandler(binding as B, data as DeviceItem, emptyList())
    }
}
