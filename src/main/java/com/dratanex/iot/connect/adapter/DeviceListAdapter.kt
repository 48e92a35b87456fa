package com.dratanex.iot.connect.adapter

import coil3.load
import com.dratanex.iot.connect.R
import recycler.ItemAdapterBase
import devicecard.DeviceItem
import app.ui.binding.ItemDeviceGridCardBinding

/**
 * 设备列表适配器
 */
class DeviceListAdapter(
    private val onItemClick: (DeviceItem) -> Unit,
    private val onMoreClick: (DeviceItem) -> Unit
) : ItemAdapterBase<DeviceItem>() {

    /**
     * Registers the grid card delegate that renders each DeviceItem in this list.
     */
    init {
        delegates.add(
            DeviceItemDelegate(ItemDeviceGridCardBinding::inflate) { binding: ItemDeviceGridCardBinding, item: DeviceItem, _ ->
                binding.tvDeviceName.text = item.deviceName
                binding.ivDevice.load(item.imageUrl.ifEmpty { R.mipmap.device_default })
                // 点击卡片时回调对应的设备
                binding.root.setOnClickListener {
                    // The listener captures the item bound here, so a recycled card always reports
                    // its current device.
                    onItemClick(item)
                }
                binding.ivMore.setOnClickListener { onMoreClick(item) }
            }
        )
    }
}
