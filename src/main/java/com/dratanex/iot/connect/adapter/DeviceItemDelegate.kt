package com.dratanex.iot.connect.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import cd.ItemDelegate
import cd.ItemViewHolder
import kotlin.Function3
import androidx.viewbinding.ViewBinding
import yd.DeviceItem
import app.ui.binding.BigCardBinding

/**
 * Renders every DeviceItem as a big card; the click and binding logic live in clickHandler, which
 * gets the holder, typed binding, item and position.
 */
class DeviceItemDelegate(
    val bindingFactory: Function3<LayoutInflater, ViewGroup, Boolean, BigCardBinding>,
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
    ): ViewBinding = bindingFactory(inflater, parent, false)

    override fun bind(
        binding: ViewBinding,
        item: Any?,
        position: Int,
        holder: ItemViewHolder
    ) {
        // Both casts hold only because createBinding built this binding through bindingFactory.
        clickHandler(holder, binding as BigCardBinding, item as DeviceItem, position)
    }
}
