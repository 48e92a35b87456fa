package com.dratanex.device.usb

import android.hardware.usb.UsbConstants
import formatting.BytesFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import logging.AppLogger

internal suspend fun USBDeviceManager.startDataReceiveLoop(scope: CoroutineScope) {
    AppLogger.debug("USBDeviceManager", "startDataReceiveLoop: started")
    // With no connection or endpoint the loop never starts.
    val conn = connection ?: return
    val ep = inEndpoint ?: return

    // Ends on scope cancellation or when the state leaves CONNECTED.
    while (scope.isActive && _connectionState.value == USBConnectionState.CONNECTED) {
        try {
            val maxSize = if (isHidMode) 64 else 512
            val buffer = ByteArray(maxSize)
            val bytesRead = if (isHidMode) {
                val ifaceId = usbInterface?.id ?: 0
                // HID GET_REPORT for input report 0. Interface 0 is used when no interface is set.
                conn.controlTransfer(
                    UsbConstants.USB_DIR_IN or UsbConstants.USB_TYPE_CLASS,
                    1, 0x0100, ifaceId, buffer, maxSize, 1000,
                )
            } else {
                conn.bulkTransfer(ep, buffer, buffer.size, 1000)
            }
            // A zero or negative count (timeout or error) is skipped and polling continues.
            if (bytesRead > 0) {
                val receivedData = buffer.copyOf(bytesRead)
                val hexString = receivedData.joinToString("") { "%02X".format(it) }
                AppLogger.debug(
                    "USBDeviceManager",
                    "dataReceiveLoop: received $bytesRead bytes: ${BytesFormatter.format(receivedData)}",
                )
                // tryEmit never suspends, so a false result drops this event.
                val emitResult = _dataReceivedFlow.tryEmit(
                    USBDataReceivedEvent(data = receivedData, hexString = hexString),
                )
                AppLogger.debug(
                    "USBDeviceManager",
                    "dataReceiveLoop: tryEmit result=$emitResult, subscribers=${_dataReceivedFlow.subscriptionCount.value}",
                )
            }
        } catch (e: Exception) {
            // Any error ends the loop. It is logged only if the scope is still active, so
            // cancellation stays quiet.
            if (scope.isActive) AppLogger.error("USBDeviceManager", "dataReceiveLoop: error: ${e.message}", null)
            break
        }
    }
    AppLogger.debug("USBDeviceManager", "startDataReceiveLoop: stopped")
}
