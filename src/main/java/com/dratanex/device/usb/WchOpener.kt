/*
 * Opens the WCH channel over MIDI and records its progress in the manager's wchOpened flag and
 * wchState. If the channel is already open, it fails at once. Otherwise it sets OPENING, picks the
 * first device whose product name passes PowerBankNameFilter, and calls connectViaMidi. On success
 * it sets OPENED and returns a display name; on failure it resets to CLOSED and returns the error.
 */
package com.dratanex.device.usb

import app.midi.PowerBankNameFilter
import app.midi.UsbMidiDeviceManager

/**
 * [USBDeviceManager.openWchDevice] 实现体的内部处理器。
 *
 * 通过 MIDI 打开产品名匹配的 USB 设备作为 WCH 通道；成功时
 * 返回设备名；失败返回 Result.failure。
 */
internal class WchOpener(private val manager: USBDeviceManager) {

    suspend fun open(): Result<String> {
        // On this early return, neither wchState nor the log is changed.
        if (manager.wchOpened) return Result.failure(Exception("WCH device already open"))
        manager.wchState.value = WchConnectionState.OPENING
        manager.emitWchLog("正在通过 MIDI 打开 WCH 设备...")
        // pb is null when no product name matches, and it is still passed to connectViaMidi.
        val pb = manager.getDevices().values.firstOrNull { PowerBankNameFilter.isPowerBankName(it.productName ?: "") }
        val opened = manager.connectViaMidi(pb)
        return if (opened.isSuccess) {
            manager.wchOpened = true
            manager.wchState.value = WchConnectionState.OPENED
            // The name comes from the first duplex MIDI device listed, which may not be pb, and
            // falls back to WCH MIDI when the list is empty.
            val info = manager.midiController.listDuplexDevices().firstOrNull()
            val deviceName = info?.let { UsbMidiDeviceManager.DisplayNameResolver.displayName(it) } ?: "WCH MIDI"
            manager.emitWchLog("设备已打开: $deviceName")
            Result.success(deviceName)
        } else {
            manager.wchOpened = false
            manager.wchState.value = WchConnectionState.CLOSED
            val e = opened.exceptionOrNull() ?: Exception("WCH MIDI open failed")
            manager.emitWchLog("打开失败: ${e.message}")
            Result.failure(e)
        }
    }
}
