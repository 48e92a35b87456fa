/*
 * Forwards scan events from the BLE library to one flow created by start(). It sets the scanner's
 * scanning state and emits each MAC once, then closes the channel when the scan finishes.
 */
package com.dratanex.care.repo.device

import logging.AppLogger
import ble.callback.BleScanCallback
import ble.device.BleDevice
import kotlinx.coroutines.channels.ProducerScope

/**
 * Scan callback that forwards device events to the flow.
 */
class ScanCallback(
    private val scanner: DrataNexDeviceScanner,
    private val channel: ProducerScope<BleDevice>
) : BleScanCallback() {

    override fun onScanFinished(scanResultList: List<BleDevice>) {
        scanner._scanning.value = false
        // Closing completes the flow, and its awaitClose cancels the scan only if this channel is
        // still active.
        channel.close()
    }

    override fun onScanStarted(enabled: Boolean) {
        AppLogger.d("DrataNexDeviceScanner", "onScanStarted: $enabled")
        scanner._scanning.value = enabled
        if (enabled) {
            scanner.deviceMacSet.clear()
        }
    }

    override fun onScanning(data: BleDevice) {
        // Drops results after a newer start() or stop() has replaced this channel.
        if (scanner.activeChannel == channel) {
            val macAddress = data.mac ?: return
            // add returns false for a MAC already seen, so each address is sent once per scan.
            if (scanner.deviceMacSet.add(macAddress)) {
                channel.trySend(data)
            }
        }
    }
}
