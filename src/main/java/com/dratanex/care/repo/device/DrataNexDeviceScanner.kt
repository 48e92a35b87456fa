/*
 * Turns one callback-based BLE scan into a Flow of discovered devices. Collecting start() makes
 * the producer scope the active channel, clears the per-scan MAC set and starts the scan; a
 * ScanCallback bound to that scope emits each new MAC once and updates scanning. The scan ends
 * when the channel closes (on scan finish, on stop() or when the collector cancels), and only the
 * scope that is still active resets the shared state.
 */
package com.dratanex.care.repo.device

import logging.AppLogger
import ble.device.BleDevice
import ble.manager.BleManager.Holder.instance as BleManagerHolder
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import org.koin.core.annotation.Single

/**
 * Scans for DrataNex BLE devices.
 */
@Single
class DrataNexDeviceScanner {
    /**
     * Marks which flow owns the current scan, so an older flow cannot cancel or emit into a newer
     * one; volatile because callbacks may run on other threads.
     */
    @Volatile
    internal var activeChannel: ProducerScope<BleDevice>? = null
    /**
     * Holds the MACs already emitted during the current scan, so repeated advertisements are
     * dropped.
     */
    internal val deviceMacSet = mutableSetOf<String>()

    internal val _scanning = MutableStateFlow(false)
    /**
     * Whether scanning is in progress.
     */
    val scanning: StateFlow<Boolean> = _scanning

    companion object {
        private const val TAG = "DrataNexDeviceScanner"
    }

    /**
     * Start scanning for devices.
     * @param timeout The maximum duration to scan for devices. Defaults to 60 seconds.
     */
    fun start(timeout: Duration = 60.seconds): Flow<BleDevice> = callbackFlow {
        // 仅输出诊断日志，不改变扫描行为
        if (activeChannel != null || _scanning.value) {
            AppLogger.i(
                TAG,
                "start() 时检测到尚未结束的扫描，调用方应先 stop + 延时；此次按原语直启可能触发底层异常",
            )
        }
        // Overwriting hands ownership to this flow even if an older one is still open; that older
        // flow's awaitClose then sees a mismatch and skips the cancel.
        activeChannel = this
        deviceMacSet.clear()

        val scanCallback = ScanCallback(scanner = this@DrataNexDeviceScanner, channel = this)

        // The timeout goes in as whole milliseconds truncated to Int, so the default 60 seconds
        // passes 60000.
        BleManagerHolder.startScan(scanCallback, timeout.inWholeMilliseconds.toInt())

        // Suspends until the channel closes, whether from onScanFinished, stop() or cancellation
        // of the collector.
        awaitClose {
            // Only the scan that is still active may be cancelled here
            if (activeChannel == this@callbackFlow) {
                try {
                    BleManagerHolder.cancelScan()
                } catch (e: Throwable) {
                    AppLogger.e(TAG, "cancelScan error: ${e.message}")
                }
                activeChannel = null
                _scanning.value = false
            }
        }
    }

    /**
     * Manually stop scanning.
     */
    fun stop() {
        val channel = activeChannel
        // Does nothing when no flow owns the scan and scanning is already false.
        if (channel != null || _scanning.value) {
            try {
                BleManagerHolder.cancelScan()
            } catch (e: Throwable) {
                AppLogger.e(TAG, "cancelScan error: ${e.message}")
            }
            activeChannel = null
            deviceMacSet.clear()
            _scanning.value = false
            // The channel is closed last; its awaitClose then finds activeChannel null and does
            // not cancel the scan a second time.
            channel?.close()
        }
    }
}
