package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.device.usb.USBDeviceDiscoveryEvent

// Never returns normally: the device state flow is collected until the caller's scope is cancelled.
internal suspend fun ScanDeviceActivity.collectUsbDiscovery() {
    // Each emitted device state goes to a collector bound to this activity.
    usbDeviceManager.deviceState.collect(UsbDiscoveryEventCollector<USBDeviceDiscoveryEvent>(this))
}
