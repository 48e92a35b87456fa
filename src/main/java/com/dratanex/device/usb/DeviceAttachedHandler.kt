/*
 * Hands an attached USB device to the manager's connectAndAuthenticate, suspending until that call
 * returns.
 */
package com.dratanex.device.usb

import android.hardware.usb.UsbDevice

/**
 * 设备接入处理器：在协程中对接入的 USB 设备执行连接流程。
 */
internal class DeviceAttachedHandler(private val manager: USBDeviceManager, private val usbDevice: UsbDevice) {
    suspend fun run() {
        manager.connectAndAuthenticate(usbDevice)
    }
}
