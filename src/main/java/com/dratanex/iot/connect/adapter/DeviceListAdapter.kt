package com.dratanex.iot.connect.adapter

import android.view.View
import coil3.load
import com.dratanex.care.domain.model.HomeDevice
import com.dratanex.iot.connect.R
import recycler.ItemAdapterBase
import recycler.ItemBindingDelegate
import recycler.ItemViewHolder
import com.dratanex.iot.connect.ui.fragment.home.DeviceActionHandler
import devicecard.DeviceItem
import app.ui.binding.ItemDeviceGridCardBinding

/**
 * 设备列表适配器
 */
class DeviceListAdapter(
    private val onDeviceClick: DeviceActionHandler,
    @JvmField val menuModifier: (HomeDevice<*>) -> Unit
) : ItemAdapterBase<DeviceItem>() {

    /**
     * Registers the grid card delegate that renders each DeviceItem in this list.
     */
    init {
        delegates.add(
            ItemBindingDelegate(ItemDeviceGridCardBinding::inflate) { _: ItemViewHolder, binding: ItemDeviceGridCardBinding, item: DeviceItem, _: Int ->
                binding.tvDeviceName.text = item.deviceName
                binding.ivDevice.load(item.imageUrl.ifEmpty { R.mipmap.device_default })
                // 点击卡片时回调对应的设备
                // The listener captures the item bound here, so a recycled card always reports
                // its current device.
                binding.root.setOnClickListener(MultiClickListener(1, this, item))
                // The card's menu: its more icon, or a long press.
                binding.ivMore.setOnClickListener { menuModifier(item.homeDevice) }
                binding.root.setOnLongClickListener(DeviceListLongClickListener(this, item))
            }
        )
    }

    companion object {
        /** A card's tap (MultiClickListener kind 1): opens the card's device. */
        @JvmStatic
        fun onItemClick(adapter: DeviceListAdapter, item: DeviceItem, view: View) = adapter.onDeviceClick(item.homeDevice)
    }
}
