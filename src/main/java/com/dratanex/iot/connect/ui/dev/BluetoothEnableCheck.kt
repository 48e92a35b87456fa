/*
 * Waits 3.2 seconds, cancellably, then asks the view model to connect the device, passing false,
 * if Bluetooth reports enabled; otherwise nothing happens.
 */
package com.dratanex.iot.connect.ui.dev

import ble.manager.BleManager
import kotlinx.coroutines.delay

/**
 * 延迟后检查蓝牙是否已开启，已开启则连接设备
 */
internal suspend fun PB610DetailActivity.checkBluetoothAfterEnable() {
    // 延迟 3.2 秒后检查
    delay(3200L)
    
    if (BleManager.Holder.instance.isBluetoothEnabled()) {
        if (BleManager.Holder.instance.isBluetoothEnabled()) {
            viewModel.connectDevice(false)
        } else {
            requestBluetoothEnable()
        }
    }
}
