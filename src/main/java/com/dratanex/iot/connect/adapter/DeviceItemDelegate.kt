package com.dratanex.iot.connect.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import cd.ItemDelegate
import cd.ItemViewHolder
import gg.FlowTransform3
import w3.ScrollActivityBinding
import yd.DeviceItem
import app.ui.binding.BigCardBinding

/**
 * Renders every DeviceItem as a big card; the click and binding logic live in clickHandler, which
 * gets the holder, typed binding, item and position.
 */
class DeviceItemDelegate(
    val bindingFactory: FlowTransform3<LayoutInflater, ViewGroup, Boolean, BigCardBinding>,
    val clickHandler: ItemBinder<BigCardBinding, DeviceItem>
) : ItemDelegate {
    /**
     * Any DeviceItem matches, whatever its position.
     */
    override fun matches(
        position: Int,
        item: Any?
    ): Boolean = item is DeviceItem

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ScrollActivityBinding = bindingFactory(inflater, parent, false)

    override fun bind(
        binding: ScrollActivityBinding,
        item: Any?,
        position: Int,
        holder: ItemViewHolder
    ) {
        // Both casts hold only because createBinding built this binding through bindingFactory.
        clickHandler(holder, binding as BigCardBinding, item as DeviceItem, position)
    }
}
