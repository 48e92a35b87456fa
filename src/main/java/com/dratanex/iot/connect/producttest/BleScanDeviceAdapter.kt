/*
 * Shows scanned BLE devices in a RecyclerView, one row per device with its name and MAC. Each
 * row's connect button passes that row's device to the callback given to the constructor. The
 * owner fills the public devices list directly and must notify the adapter after changing it.
 */
package com.dratanex.iot.connect.producttest

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ble.device.BleDevice
import app.ui.binding.ItemBleScanDeviceBinding

class BleScanDeviceAdapter(
    private val onItemClick: (BleDevice) -> Unit,
) : RecyclerView.Adapter<BleScanDeviceAdapter.ViewHolder>() {

    /**
     * getItemCount and onBindViewHolder read this list directly, so any change needs a notify call
     * before the rows match.
     */
    val devices = ArrayList<BleDevice>()

    inner class ViewHolder(val binding: ItemBleScanDeviceBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(device: BleDevice) {
            // A null device name is shown as "Unknown".
            binding.tvDeviceName.text = device.name ?: "Unknown"
            binding.tvDeviceMac.text = device.mac
            binding.tvConnect.setOnClickListener {
                onItemClick(device) //点击回调给Fragment
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemBleScanDeviceBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = devices.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(devices[position])
    }
}
