package com.dratanex.device.usb

import logging.AppLogger

/**
 * Execute a DRATANEX PowerBank protocol command through the active channel.
 *
 * Routing priority:
 * 1. MIDI channel.
 * 2. WCH channel — sent over the MIDI path as well.
 * 3. Standard USB when a USB connection is open.
 *
 * [timeout] is the response wait in milliseconds.
 */
private suspend fun USBDeviceManager.executePowerBankProtocolCommand(
    frame: ByteArray,
    timeout: Long
): ByteArray? {
    // Nothing is sent while disconnected; null means no response.
    if (_connectionState.value == USBConnectionState.DISCONNECTED) {
        AppLogger.i(TAG, "executePowerBankProtocolCommand: 连接已断开，跳过执行")
        return null
    }

    // Determine active channel
    val currentChannel = when {
        // The order sets priority: the MIDI flag wins over WCH authentication and an open USB
        // connection.
        _connected -> USBDeviceManager.ChipChannel.MIDI
        _authenticated -> USBDeviceManager.ChipChannel.WCH
        connection != null -> USBDeviceManager.ChipChannel.STANDARD_USB
        else -> {
            AppLogger.e(TAG, "executePowerBankProtocolCommand: 无活跃通道")
            return null
        }
    }

    AppLogger.d(TAG, "executePowerBankProtocolCommand: 路由到通道=$currentChannel, 帧大小=${frame.size}, 超时=${timeout}ms")

    return when (currentChannel) {
        USBDeviceManager.ChipChannel.STANDARD_USB -> sendAndReceivePowerBank(frame, timeout)
        // WCH uses the same send/receive path as MIDI.
        USBDeviceManager.ChipChannel.WCH -> sendAndReceiveMidiPowerBank(frame, timeout)
        USBDeviceManager.ChipChannel.MIDI -> sendAndReceiveMidiPowerBank(frame, timeout)
    }
}

private const val TAG = "USBDeviceManager"
