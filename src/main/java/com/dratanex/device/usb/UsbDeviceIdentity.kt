package com.dratanex.device.usb

/** A USB device as the device list knows it: its serial number and uppercase product code. */
data class UsbDeviceIdentity(val serialNumber: String, val productInternalCode: String)
