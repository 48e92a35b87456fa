/*
 * Splits a payload into frames of up to 32 bytes with the power bank frame codec, wraps each as a
 * SysEx message and writes them in order through the MIDI controller. There is a 20 ms pause
 * between frames, and no reply is read.
 */
package com.dratanex.device.usb

import com.dratanex.protocol.dynamic.frame.FrameSplitter
import formatting.BytesFormatter
import kotlinx.coroutines.delay
import logging.AppLogger
import app.midi.SysexCodec

/**
 * Returns false if the channel is neither open nor connecting, if splitting throws, or if any
 * frame write fails. Frames written before a failure stay sent.
 */
internal suspend fun USBDeviceManager.sendWchPowerBankData(data: ByteArray): Boolean {
    if (!wchOpened && !_connecting) {
        AppLogger.error("USBDeviceManager", "wch-powerbank: send failed - MIDI compatibility channel not open", null)
        return false
    }
    val context = powerBankProtocolContext
    val splitter = FrameSplitter(context.frameCodec)
    val packets = try {
        splitter.split(32, data)
    } catch (e: Exception) {
        AppLogger.error("USBDeviceManager", "wch-powerbank: protocol split failed: ${e.message}", null)
        return false
    }
    AppLogger.debug("USBDeviceManager", "wch-powerbank: send-only, original=${data.size} bytes, split into ${packets.size} packets")
    packets.forEachIndexed { index, packet ->
        AppLogger.debug(
            "USBDeviceManager",
            "wch-powerbank: sending packet[${index + 1}/${packets.size}], ${packet.size} bytes: ${BytesFormatter.format(packet, frameCodec)}",
        )
        val midiPacket = SysexCodec.encodeWithHeader(packet)
        if (!midiController.sendBytes(midiPacket)) {
            AppLogger.error("USBDeviceManager", "wch-powerbank: MIDI send error at packet[${index + 1}]", null)
            return false
        }
        // There is no pause after the last frame, so a single-frame payload returns with no delay.
        if (index < packets.lastIndex) delay(20)
    }
    AppLogger.debug("USBDeviceManager", "wch-powerbank: all ${packets.size} packets sent (fire-and-forget)")
    return true
}
