package com.dratanex.device.usb

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import logging.AppLogger

/**
 * 状态轮询协程：每秒查询协议状态与用户配置，并把结果发布到 [USBDeviceManager] 的状态流；
 * 设备断开时停止轮询。
 */
internal suspend fun kotlinx.coroutines.CoroutineScope.pollStatus(manager: USBDeviceManager) {
        AppLogger.info("USBDeviceManager", "startStatusPolling: started (interval=1000ms)")
        while (isActive) {
                // The delay comes before the state check, so the first query runs one second after
                // polling starts, not at once.
                delay(1000)
                // Any state other than CONNECTED ends the loop for good; polling does not resume
                // by itself on reconnect.
                if (manager.connectionState.value == USBConnectionState.CONNECTED) {
                    try {
                        manager.queryDevice(
                            cmd = "queryStatus",
                            callback = { result -> manager._lastResponse.value = result },
                        )
                        // 两次查询之间间隔 100ms
                        delay(100)
                        manager.queryDevice(
                            cmd = "queryUserConfig",
                            callback = { result -> manager._lastPortStatus.value = result },
                        )
                    } catch (e: Exception) {
                        AppLogger.error("USBDeviceManager", "startStatusPolling: polling error: ${e.message}")
                    }
                } else {
                    AppLogger.warn("USBDeviceManager", "startStatusPolling: device disconnected, stopping")
                    break
                }
        }
}
