package com.dratanex.iot.connect.adapter

import androidx.compose.foundation.text.contextmenu.modifier.c_2
import cd.ItemAdapterBase
import cd.ItemViewHolder
import com.dratanex.iot.connect.ui.fragment.home.DeviceActionHandler
import yd.DeviceItem
import app.ui.binding.ItemDeviceGridCardBinding

/**
 * 设备列表适配器
 */
class DeviceListAdapter(
    private val onDeviceClick: DeviceActionHandler,
    private val menuModifier: c_2
) : ItemAdapterBase<DeviceItem>() {

    /**
     * Registers the grid card delegate that renders each DeviceItem in this list.
     */
    init {
        delegates.add(
            ItemBindingDelegate(ItemDeviceGridCardBinding::inflate) { _: ItemViewHolder, binding: ItemDeviceGridCardBinding, item: DeviceItem, _: Int ->
                // 点击卡片时回调对应的设备
                binding.root.setOnClickListener {
                    // The listener captures the item bound here, so a recycled card always reports
                    // its current device.
                    onDeviceClick(item.homeDevice)
                }
            }
        )
    }
}
