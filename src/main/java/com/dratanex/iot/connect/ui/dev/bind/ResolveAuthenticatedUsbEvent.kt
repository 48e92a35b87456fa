package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.care.domain.repo.NewUsbDeviceInfo
import com.dratanex.device.usb.USBDeviceDiscoveryEvent
import kotlinx.coroutines.flow.first

/**
 * Suspends with no timeout; if discoveryEvents completes without a match, first throws
 * NoSuchElementException.
 */
private suspend fun BleDeviceSetupActivity.resolveAuthenticatedUsbEvent(info: NewUsbDeviceInfo): USBDeviceDiscoveryEvent {
    // Waits for the first authentication event reported for the same device path
    return usbManager.discoveryEvents.first { event ->
        event is USBDeviceDiscoveryEvent.Authenticated && event.devicePath == info.devicePath
    }
}
