/*
 * Handles callbacks for a USBDeviceManager in one of three roles fixed by kind: raw MIDI chunks,
 * protocol status, or a parsed port result. Chunks are appended to the manager's responseBuffer
 * under manager.lock and assembled into frames. A frame completes the pending frameJob when one is
 * open; otherwise WCH SysEx frames go to identityFlow. Frames gathered inside the lock are
 * published to dataReceivedFlow only after it is released.
 */
package com.dratanex.device.usb

import com.dratanex.care.domain.model.CommandResult
import com.dratanex.midi.comm.MidiTransportCodec
import formatting.BytesFormatter
import logging.AppLogger
import java.io.ByteArrayOutputStream

class UsbDeviceCallback(
    private val manager: USBDeviceManager,
    private val kind: Int,
) : (Any?) -> Unit {
    /**
     * kind 0 expects raw to be a ByteArray chunk; kind 1 and every other value expect a
     * CommandResult.
     */
    override fun invoke(raw: Any?) {
        when (kind) {
            0 -> {
                val data = raw as ByteArray
                AppLogger.d(
                    "USBDeviceManager",
                    "midi: protocol chunk=${data.size}, hex=${BytesFormatter.format(data)}"
                )
                val emittedEvents = mutableListOf<ByteArray>()
                // The buffer, assembler and frameJob are read and replaced together under
                // manager.lock.
                synchronized(manager.lock) {
                    manager.responseBuffer.write(data)

                    while (manager.responseBuffer.size() > 0) {
                        // Only for WCH SysEx with expectedSequence 0x01 is the buffer checked for
                        // a reply that lacks the frame start byte.
                        if (manager.midiCodec == MidiTransportCodec.WCH_SYSEX && manager.expectedSequence == 0x01) {
                            val currentBuffer = manager.responseBuffer.toByteArray()
                            val start = currentBuffer.indexOfFirst { it == manager.frameCodec.startByte() }
                            if (start < 0) {
                                // No frame start byte: the buffer holds a bare payload, wrap it as a frame
                                val payloadFrame = manager.buildFrame(
                                    manager.lastPacketIndex,
                                    manager.expectedSequence,
                                    currentBuffer
                                )
                                // If buildFrame returns null, the bytes stay buffered and the loop
                                // still stops, waiting for the next chunk.
                                if (payloadFrame != null) {
                                    manager.responseBuffer.reset()
                                    val assemblyJob = manager.frameJob
                                    // A pending frameJob receives the wrapped frame. The frame
                                    // reaches dataReceivedFlow either way, but it never goes to
                                    // identityFlow.
                                    if (assemblyJob != null && !assemblyJob.isCompleted) {
                                        AppLogger.d(
                                            "USBDeviceManager",
                                            "midi: wrapped WCH payload-only status response, ${payloadFrame.size} bytes"
                                        )
                                        assemblyJob.complete(payloadFrame)
                                    }
                                    emittedEvents.add(payloadFrame)
                                }
                                break
                            }
                        }

                        // A null result means no complete frame is available yet, so the loop
                        // stops and the partial bytes stay buffered.
                        val assembled = manager.tryExtractAndAssemble(
                            buffer = manager.responseBuffer,
                            assembler = manager.midiAssembler,
                            subPacketSize = manager.chunkSize,
                            mode = if (manager.midiCodec == MidiTransportCodec.WCH_SYSEX)
                                USBDeviceManager.SplitLengthMode.PER_PACKET_LENGTH
                            else
                                USBDeviceManager.SplitLengthMode.PER_SUB_PACKET_SIZE
                        ) ?: break

                        val assemblyJob = manager.frameJob
                        if (manager.midiCodec == MidiTransportCodec.WCH_SYSEX && assemblyJob != null) {
                            val expectedFsn = manager.lastPacketIndex
                            val expectedType = manager.expectedSequence
                            // A negative lastPacketIndex or expectedSequence turns this filter
                            // off, so any assembled frame is accepted.
                            if (expectedFsn >= 0 && expectedType >= 0) {
                                // Bytes 1 to 3 are read as ptag, fsn and type. A short frame gets
                                // 0 or -1 here, which cannot pass the checks below.
                                val packetPtag = if (assembled.size >= 2) assembled[1].toInt() and 0xFF else 0
                                val packetFsn = if (assembled.size >= 3) assembled[2].toInt() and 0xFF else -1
                                val packetType = if (assembled.size >= 4) assembled[3].toInt() and 0xFF else -1
                                val isSameFsn = packetFsn == expectedFsn
                                val isSameType = packetType == expectedType
                                // This is true only when bit 1 is set and bit 2 is clear: ptag
                                // 0x02 or 0x03 passes, while 0x04 or 0x06 does not.
                                val isCommandPacket = (packetPtag and 0x06) == 0x02
                                if (!isSameFsn || !isSameType || !isCommandPacket) {
                                    AppLogger.i(
                                        "USBDeviceManager",
                                        "midi: ignore non-matching WCH packet, expect fsn=0x%02X type=0x%02X, packet=%s"
                                            .format(manager.lastPacketIndex, manager.expectedSequence, BytesFormatter.format(assembled, manager.frameCodec))
                                    )
                                    manager.identityFlow.tryEmit(WchDeviceEvent.DataReceived(assembled))
                                    emittedEvents.add(assembled)
                                    // Skipping the reset keeps the buffer and assembler, so the
                                    // loop goes on while responseBuffer still holds bytes.
                                    continue
                                }
                            }
                        }
                        // With no open job, or one already completed, only WCH SysEx forwards the
                        // frame to identityFlow.
                        if (assemblyJob != null && !assemblyJob.isCompleted) {
                            AppLogger.d("USBDeviceManager", "midi: assembly complete, ${assembled.size} bytes")
                            assemblyJob.complete(assembled)
                        } else {
                            if (manager.midiCodec == MidiTransportCodec.WCH_SYSEX) {
                                manager.identityFlow.tryEmit(WchDeviceEvent.DataReceived(assembled))
                            }
                        }
                        emittedEvents.add(assembled)

                        // A fresh buffer has size 0, so the loop ends after one accepted frame.
                        // Any leftover bytes are dropped, and the new assembler starts clean.
                        manager.responseBuffer = ByteArrayOutputStream()
                        manager.midiAssembler = manager.powerBankProtocolContext.createFrameAssembler()
                    }
                }

                // Frames are published outside the lock, in the order they were gathered.
                for (event in emittedEvents) {
                    // Each byte becomes two uppercase hex digits; for example, 0x0A and 0xFF give
                    // "0AFF".
                    val dataHex = event.joinToString("") { byte -> "%02X".format(byte) }
                    val logData = USBDataReceivedEvent(
                        data = event,
                        hexString = dataHex
                    )

                    // tryEmit never suspends; its result is only logged, and a rejected event is
                    // not retried.
                    val emitted = manager.dataReceivedFlow.tryEmit(logData)
                    AppLogger.d(
                        "USBDeviceManager",
                        "midi: dataReceivedFlow tryEmit result=$emitted, subscribers=${manager.dataReceivedFlow.subscriptionCount.value}"
                    )
                }
                Unit
            }
            1 -> {
                manager.publishProtocolStatus(raw as CommandResult)
                Unit
            }
            else -> {
                val parsedPort = raw as CommandResult
                // portFlow keeps only the most recent port result.
                manager.portFlow.value = parsedPort
                Unit
            }
        }
    }
}
