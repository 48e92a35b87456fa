package com.dratanex.device.usb

import com.dratanex.device.usb.USBDeviceManager.ChipChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger

suspend fun USBDeviceManager.sendHexDataViaActiveChannel(hexData: String): Result<Unit> {
    // Invalid hex fails here, before any channel or connection is checked.
    val data = hexStringToByteArray(hexData)
        ?: return Result.failure(Exception("无效的十六进制数据，length=${hexData.length}"))
    val channel = this.activeChannel
    AppLogger.debug("USBDeviceManager", "sendHexDataViaActiveChannel: channel=$channel, ${data.size} bytes")
    return when (channel) {
        null -> Result.failure(Exception("无活跃通道"))
        ChipChannel.WCH -> {
            if (!isWchChannelConnected) return Result.failure(Exception("WCH 设备未连接"))
            // The WCH path frames and sends over MIDI with delays between packets, so it runs on
            // the IO dispatcher.
            val sent = withContext(Dispatchers.IO) { sendWchPowerBankData(data) }
            if (sent) Result.success(Unit) else Result.failure(Exception("WCH 发送失败"))
        }
        ChipChannel.STANDARD_USB -> {
            if (!isConnected()) return Result.failure(Exception("USB 设备未连接"))
            val usbBytes = hexStringToByteArray(hexData)
            if (usbBytes != null && sendToUsb(usbBytes)) Result.success(Unit)
            else Result.failure(Exception("USB 发送失败"))
        }
        ChipChannel.MIDI -> {
            if (!isMidiChannelConnected) return Result.failure(Exception("MIDI 设备未连接"))
            // The MIDI channel sends the bytes as they are, with no framing.
            val midiBytes = sendToMidiRaw(data)
            if (midiBytes) Result.success(Unit) else Result.failure(Exception("MIDI 发送失败"))
        }
    }
}
