/*
 * Turns each DeviceItem in a list into a DeviceListItemBinding row. matches picks the item by
 * type, and createBinding inflates without attaching so the recycler can attach the view itself.
 * bind then passes the holder, binding, item and position to clickHandler.
 */
package com.dratanex.iot.connect.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import cd.ItemDelegate
import cd.ItemViewHolder
import kotlin.Function3
import androidx.viewbinding.ViewBinding
import yd.DeviceItem
import app.ui.binding.DeviceListItemBinding

class EventItemDelegate(
    val bindingFactory: Function3<LayoutInflater, ViewGroup, Boolean, DeviceListItemBinding>,
    val clickHandler: ItemBinder<DeviceListItemBinding, DeviceItem>
) : ItemDelegate {
    override fun matches(
        position: Int,
        item: Any?
    ): Boolean = item is DeviceItem

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewBinding = bindingFactory(inflater, parent, false)

    override fun bind(
        binding: ViewBinding,
        item: Any?,
        position: Int,
        holder: ItemViewHolder
    ) {
        clickHandler(holder, binding as DeviceListItemBinding, item as DeviceItem, position)
    }
}
