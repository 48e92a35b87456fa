package com.dratanex.device.usb

import formatting.BytesFormatter
import logging.AppLogger

/**
 * Mode 0 hands the chunk to USBDeviceManager.wrapSysexPayload without logging. Any other mode only logs it.
 */
class UsbRawDataHandler(private val mode: Int) : (ByteArray) -> Unit {
    override fun invoke(data: ByteArray) {
        if (mode == 0) {
            USBDeviceManager.wrapSysexPayload(data)
            return
        }
        AppLogger.d("USBDeviceManager", "midi: raw received ${data.size} bytes: ${BytesFormatter.format(data)}")
    }
}
