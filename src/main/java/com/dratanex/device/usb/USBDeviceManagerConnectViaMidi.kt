package com.dratanex.device.usb

import android.hardware.usb.UsbDevice

import com.dratanex.midi.comm.MidiTransportCodec

import format.BytesFormatter

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

import logging.AppLogger

import app.midi.PowerBankNameFilter
import app.midi.SysexCodec
import app.midi.UsbMidiDeviceManager

/**
 * Connect to the first available MIDI device.
 * Suspends until the connection callback fires or a 5 s timeout elapses.
 */
private suspend fun USBDeviceManager.connectViaMidi(sourceUsbDevice: UsbDevice?): Result<Unit> {
    val ctx = this.context ?: return Result.failure(Exception("Context not available"))
    if (!midiInitialized) {
        initMidi(ctx)
    }
    // An existing connection is kept as it is; the codec and decoder are not recomputed.
    if (_connected) {
        AppLogger.d(TAG, "connectViaMidi: already connected, reuse")
        return Result.success(Unit)
    }

    // Enumeration is asynchronous; wait briefly for the first device to appear.
    val device = usbManager.getMidiDevices().firstOrNull()
        ?: run {
            AppLogger.d(TAG, "connectViaMidi: device not enumerated yet, waiting 2000ms")
            midiAvailabilityGate.awaitFirstAvailable(2000L) {
                usbManager.getMidiDevices().firstOrNull()
            }
        }
        ?: return Result.failure(Exception("MIDI: no device found after 2000ms"))

    val deviceName = UsbMidiDeviceManager.DisplayNameResolver.displayName(device)
    // The first match wins, so the order of these checks decides the codec when a name fits more
    // than one pattern.
    val codec = when {
        PowerBankNameFilter.isPowerBankName(deviceName) ->
            MidiTransportCodec.WCH_SYSEX
        PowerBankNameFilter.PB_MODEL_PATTERN.containsMatchIn(deviceName) ->
            MidiTransportCodec.NEW_POWER_BANK_SYSEX_7BIT
        PowerBankNameFilter.PB_SHORT_PATTERN.containsMatchIn(deviceName) ->
            MidiTransportCodec.POWER_BANK_SYSEX_7BIT
        else ->
            MidiTransportCodec.SYSEX_7BIT
    }
    midiCodec = codec
    // The decoder is set before connectDevice, so frames arriving right after connecting are
    // decoded with this codec.
    usbManager.sysexDecoder = when (codec) {
        MidiTransportCodec.WCH_SYSEX -> wch@{ sysex: ByteArray ->
            // F0 <header> 00 <length> followed by 3-byte groups carrying two data bytes each, then F7
            val headers = listOf(SysexCodec.WCH_HEADER)
            // Anything shorter than 7 bytes, or not wrapped in F0 ... F7, is not a frame for this
            // codec.
            if (sysex.size < 7 || (sysex.first().toInt() and 0xff) != 0xF0 || (sysex.last().toInt() and 0xff) != 0xF7) {
                return@wch null
            }
            val end = sysex.size - 1
            val header = headers.firstOrNull { candidate ->
                sysex.size - 2 >= candidate.size && candidate.indices.all { i -> sysex[1 + i] == candidate[i] }
            } ?: return@wch null
            var pos = header.size + 3
            // The byte after the header must be zero. pos beyond end means there is no room for
            // the length byte or any data.
            if (pos > end || (sysex[header.size + 1].toInt() and 0x7f) != 0) return@wch null
            val dataLength = sysex[header.size + 2].toInt() and 0x7f
            val paddedLength = if (dataLength % 2 == 0) dataLength else dataLength + 1
            val groups = paddedLength / 2
            // The frame must end exactly at F7: each two-byte pair takes three bytes. For example,
            // dataLength 5 pads to 6, giving 3 groups, so 9 bytes sit between pos and the final
            // F7. Any other size is rejected.
            if (groups * 3 + pos != end) return@wch null
            val out = ByteArrayOutputStream(paddedLength)
            repeat(groups) {
                val low = sysex[pos].toInt() and 0x7f
                val flags = sysex[pos + 1].toInt()
                val high = sysex[pos + 2].toInt() and 0x7f
                // Bit 0 of the flags byte restores bit 7 of the low byte, and bit 1 restores bit 7
                // of the high byte. For example, low 0x12, flags 0x03 and high 0x34 give 0x92,
                // 0xB4.
                out.write(low or ((flags and 1) shl 7))
                out.write(((flags and 2) shl 6) or high)
                pos += 3
            }
            // Drops the padding byte that was added when dataLength is odd.
            out.toByteArray().copyOf(dataLength)
        }
        MidiTransportCodec.POWER_BANK_SYSEX_7BIT -> { sysex: ByteArray ->
            if (sysex.size >= 5 && SysexCodec.matchesHeader(sysex, sysex.size - 1, SysexCodec.POWER_BANK_HEADER)) {
                SysexCodec.decode7Bit(sysex, listOf(SysexCodec.POWER_BANK_HEADER))
            } else {
                null
            }
        }
        MidiTransportCodec.NEW_POWER_BANK_SYSEX_7BIT -> { sysex: ByteArray ->
            if (sysex.size >= 5 && SysexCodec.matchesHeader(sysex, sysex.size - 1, SysexCodec.NEW_POWER_BANK_HEADER)) {
                SysexCodec.decode7Bit(sysex, listOf(SysexCodec.NEW_POWER_BANK_HEADER))
            } else {
                null
            }
        }
        MidiTransportCodec.RAW_POWER_BANK -> { bytes: ByteArray -> SysexCodec.decodeSysex(bytes) }
        MidiTransportCodec.SYSEX_7BIT -> { bytes: ByteArray -> SysexCodec.decodeSysex(bytes) }
    }
    val result = CompletableDeferred<Result<Unit>>()
    AppLogger.d(TAG, "connectViaMidi: connecting ${UsbMidiDeviceManager.DisplayNameResolver.displayName(device)}, codec=$midiCodec, usbProductName=${sourceUsbDevice?.productName ?: "unknown"}")
    _deviceInfo.value = USBConnectionState.CONNECTING
    usbManager.connectDevice(
        deviceInfo = device,
        onConnected = { dev ->
            val nm = UsbMidiDeviceManager.DisplayNameResolver.displayName(dev)
            if (PowerBankNameFilter.isPowerBankName(nm)) {
                AppLogger.d(TAG, "midi: send WCH handshake sysex=${BytesFormatter.toHex(USBDeviceManager.FRAME_MARKER)}")
                // A failed handshake is only logged; the connection is still reported as
                // established.
                val sent = usbManager.sendBytes(USBDeviceManager.FRAME_MARKER)
                if (!sent) AppLogger.i(TAG, "midi: WCH handshake send failed")
            }
            _connected = true
            _deviceInfo.value = USBConnectionState.CONNECTED
            AppLogger.d(TAG, "connectViaMidi: connected ${UsbMidiDeviceManager.DisplayNameResolver.displayName(dev)}")
            result.complete(Result.success(Unit))
        },
        onError = { msg ->
            _connected = false
            _deviceInfo.value = USBConnectionState.DISCONNECTED
            AppLogger.e(TAG, "connectViaMidi: error: $msg")
            result.complete(Result.failure(Exception("MIDI connect error: $msg")))
        }
    )
    // Returns a failure after 5 s even if the connect callback has not yet fired.
    return withTimeoutOrNull(5000L) { result.await() }
        ?: Result.failure(Exception("MIDI connect timeout"))
}
private const val TAG = "USBDeviceManager"
