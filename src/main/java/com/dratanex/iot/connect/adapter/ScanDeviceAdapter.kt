package com.dratanex.iot.connect.adapter

import base.ItemAdapterBase
import base.ItemDiffCallback
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import app.ui.binding.ItemScanDeviceBinding
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity

class ScanDeviceAdapter(
    val activity: ScanDeviceActivity,
    private val deviceClickListener: (BleScanDevice) -> Unit
) : ItemAdapterBase<BleScanDevice>() {

    init {
        items += ContextMenuCaretakerBase(
            itemBinder = ItemScanDeviceBinding::inflate,
            { _, _ ->

            },
            { binding, bleScanDevice ->
                binding.root.setOnClickListener {
                    // Set on every bind, so a recycled row always reports the device it currently
                    // shows.
                    deviceClickListener(bleScanDevice)
                }
            }
        )
    }

    /**
     * Two entries match only when BleScanDevice equality holds for the whole object.
     */
    val deviceDiffCallback = ItemDiffCallback<BleScanDevice> { oldItem, newItem -> oldItem == newItem }

    override fun submitList(newItems: List<BleScanDevice>, diffCallback: ItemDiffCallback<BleScanDevice>?) {
        // 忽略传入的比较器，始终使用本适配器自己的
        super.submitList(newItems, deviceDiffCallback)
    }

}
