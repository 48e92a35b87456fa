/*
 * Suspends until discovery reports the device at the path in info as authenticated, then returns
 * that event.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.care.domain.repo.NewUsbDeviceInfo
import com.dratanex.device.usb.USBDeviceDiscoveryEvent
import kotlinx.coroutines.flow.first

internal class AuthenticatedEventWaiter(
    private val activity: BleDeviceSetupActivity,
    private val info: NewUsbDeviceInfo,
) {
    /**
     * If the flow completes with no match, first throws NoSuchElementException instead.
     */
    suspend operator fun invoke(): USBDeviceDiscoveryEvent =
        activity.usbManager.discoveryEvents.first(AuthenticatedEventFilter(info))
}
