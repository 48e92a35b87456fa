/*
 * Reacts to USB discovery events for the scan activity as a flow collector. An authenticated
 * device is passed on to the activity. A detach closes any USB device-found dialog and clears the
 * activity's usbDialogShowing flag. Connection and authentication failures are only logged with
 * product name and reason.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.device.usb.USBDeviceDiscoveryEvent
import com.dratanex.iot.connect.ui.dialog.findUsbDeviceFoundDialog
import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger

class UsbDiscoveryEventCollector<T>(private val activity: ScanDeviceActivity) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Every emitted value is cast to USBDeviceDiscoveryEvent whatever T is, so the flow must
        // carry only these events.
        when (val event = value as USBDeviceDiscoveryEvent) {
            is USBDeviceDiscoveryEvent.Authenticated -> {
                activity.handleUsbDeviceAuthenticated(event)
            }
            is USBDeviceDiscoveryEvent.DeviceDetached -> {
                AppLogger.d("ScanDeviceActivity", "USB device detached")
                // dismissAllowingStateLoss lets the dialog close even after the activity has saved
                // its state.
                activity.findUsbDeviceFoundDialog()?.dismissAllowingStateLoss()
                activity.usbDialogShowing = false
            }
            is USBDeviceDiscoveryEvent.ConnectionFailed -> {
                AppLogger.e("ScanDeviceActivity", "USB device connection failed: ${event.productName}, reason=${event.reason}")
            }
            is USBDeviceDiscoveryEvent.AuthenticationFailed -> {
                AppLogger.e("ScanDeviceActivity", "USB device auth failed: ${event.productName}, reason=${event.reason}")
            }
        }
    }
}
