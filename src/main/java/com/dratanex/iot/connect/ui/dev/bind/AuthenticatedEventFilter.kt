package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.care.domain.repo.NewUsbDeviceInfo
import com.dratanex.device.usb.USBDeviceDiscoveryEvent

/**
 * Matches the authenticated event of the USB device at the path of [info].
 */
internal class AuthenticatedEventFilter(private val info: NewUsbDeviceInfo) :
    suspend (USBDeviceDiscoveryEvent) -> Boolean {
    /**
     * Needs both an Authenticated event and the same devicePath. Other event kinds or other
     * devices give false.
     */
    override suspend fun invoke(event: USBDeviceDiscoveryEvent): Boolean =
        event is USBDeviceDiscoveryEvent.Authenticated && event.devicePath == info.devicePath
}
