package com.dratanex.iot.connect.ui.fragment.home

import kotlinx.coroutines.delay
import devicecard.DeviceItem
import ble.manager.BleManager

suspend fun DevicesFragment.connectPendingAfterEnable(pendingDevice: DeviceItem?) {
    // Give Bluetooth time to turn on, then retry the device that was pressed before.
    delay(3200)
    // If Bluetooth is still off after the wait, or no device is pending, nothing is retried.
    if (BleManager.Holder.instance.isBluetoothEnabled()) {
        pendingDevice?.let {
            connectDevice(it, showFailureToast = true)
        }
    }
}
