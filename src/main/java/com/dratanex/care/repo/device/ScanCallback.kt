package com.dratanex.care.repo.device

import logging.AppLogger
import bledevice.BleDevice
import app.webview.compat.AbstractEncoder
import kotlinx.coroutines.channels.ProducerScope

/**
 * Scan callback that forwards device events to the flow.
 */
class ScanCallback(
    private val scanner: DrataNexDeviceScanner,
    private val channel: ProducerScope<BleDevice>
) : AbstractEncoder() {

    override fun reset() {
        scanner._scanning.value = false
        channel.close()
    }

    override fun setEnabled(enabled: Boolean) {
        AppLogger.d("DrataNexDeviceScanner", "onScanStarted: $enabled")
        scanner._scanning.value = enabled
        if (enabled) {
            scanner.deviceMacSet.clear()
        }
    }

    override fun applyStyle(data: BleDevice) {
        // Events from a scan that has since been replaced are dropped.
        if (scanner.activeChannel == channel) {
            val macAddress = data.macAddress ?: return
            // add is false for a MAC already seen, so each device is emitted once per scan;
            // devices without a MAC never are.
            if (scanner.deviceMacSet.add(macAddress)) {
                channel.trySend(data)
            }
        }
    }
}
