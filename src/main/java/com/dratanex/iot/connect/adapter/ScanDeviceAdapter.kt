/*
 * Lists scanned BLE devices by name. A tap goes through a ScanClickDispatcher of kind 3, which per
 * the companion's comment reaches onDeviceClick and the constructor's listener. Every list passes
 * through submitList with this adapter's own deviceDiffCallback.
 */
package com.dratanex.iot.connect.adapter

import android.view.View
import recycler.ItemAdapterBase
import recycler.ListCallback
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import app.ui.binding.ItemScanDeviceBinding
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity

class ScanDeviceAdapter(
    val activity: ScanDeviceActivity,
    private val deviceClickListener: (BleScanDevice) -> Unit
) : ItemAdapterBase<BleScanDevice>() {

    init {
        addBinder(ItemScanDeviceBinding::inflate,
            { binding, device: BleScanDevice, _, _ ->
                binding.tvName.text = device.name
            },
            { binding, bleScanDevice ->
                binding.root.setOnClickListener(ScanClickDispatcher(3, this, bleScanDevice))
            }
        )
    }

    /**
     * A single instance is kept for the adapter's lifetime and reused by every submitList call.
     */
    val deviceDiffCallback = ListCallback<BleScanDevice>()

    override fun submitList(newItems: List<BleScanDevice>, diffCallback: ListCallback<BleScanDevice>?) {
        // 忽略传入的比较器，始终使用本适配器自己的
        super.submitList(newItems, deviceDiffCallback)
    }

    companion object {
        /** A scanned device's tap (ScanClickDispatcher kind 3): the device goes to the list's listener. */
        @JvmStatic
        fun onDeviceClick(adapter: ScanDeviceAdapter, device: BleScanDevice, view: View) {
            adapter.deviceClickListener(device)
        }
    }

}
