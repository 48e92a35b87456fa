package com.dratanex.device.usb

import com.dratanex.midi.comm.MidiTransportCodec
import com.dratanex.protocol.dynamic.ProtocolSchemeContext
import e1.q_2
import logging.Logger
import sysex.SysExPackets
import hex.HexUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.n_2
import kotlinx.coroutines.t1_2
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.dratanex.protocol.dynamic.frame.FrameSplitter
import java.io.ByteArrayOutputStream

class USBDeviceManager {

    private fun trace(message: String) {
        Logger.debug("USBDeviceManager", message)
    }

    private fun warn(message: String) {
        Logger.warn("USBDeviceManager", message, null)
    }


    // MIDI 连接状态
    private var connecting2 = false

    // MIDI 控制器（充电宝 SysEx 命令通道）
    private val midiController = MidiController()
    private var midiCodec: MidiTransportCodec? = null
    private lateinit var powerBankProtocolContext: ProtocolSchemeContext
    private var powerBankFrameJob: n_2? = null
    private var powerBankLastPacketIndex: Int = -1
    private var powerBankExpectedSequence: Int = -1
    private var powerBankResponseBuffer: ByteArrayOutputStream? = null
    private var powerBankFrameCodec: String? = null
    private val lock = Any()
    private val powerBankMidiMutex = Mutex()

    private fun getChunkSize(): Int = 0

    private fun encodePayload(payload: ByteArray): ByteArray = payload


    /**
     * 通过 MIDI 发送充电宝命令并等待响应
     * 未连接、拆包失败、发送失败时返回 null
     */
    suspend fun sendAndReceiveMidiPowerBank(data: ByteArray, timeout: Long = 3000L): ByteArray? {
        return withContext(Dispatchers.IO) {
            // One request at a time, so the shared response fields below belong to a single
            // exchange.
            powerBankMidiMutex.withLock {
                if (!connecting2) {
                    warn("sendAndReceiveMidiPowerBank: MIDI not connected")
                    return@withLock null
                }
                val isSevenBitProtocol = midiCodec == MidiTransportCodec.POWER_BANK_SYSEX_7BIT ||
                        midiCodec == MidiTransportCodec.NEW_POWER_BANK_SYSEX_7BIT
                // In the 7-bit case this size is only logged, since SysExPackets.split is not
                // given it.
                val chunkSize = if (isSevenBitProtocol) data.size else getChunkSize()

                val splitPackets: List<ByteArray> = try {
                    if (isSevenBitProtocol) {
                        SysExPackets.split(data)
                    } else {
                        FrameSplitter(powerBankProtocolContext.scheme).split(chunkSize, data)
                    }
                } catch (e: Exception) {
                    warn("sendAndReceiveMidiPowerBank: protocol split failed: ${e.message}")
                    return@withLock null
                }
                trace("sendAndReceiveMidiPowerBank: sending ${data.size} bytes, packets=${splitPackets.size}, packetSize=$chunkSize, codec=$midiCodec")

                val expectedResponse = q_2.g()

                try {
                    // The job and its matching fields are swapped together under lock, so they
                    // never mix values from two requests.
                    synchronized(lock) {
                        // A job still held from an earlier request gets the replacement exception
                        // before this one takes its slot.
                        powerBankFrameJob?.M(Exception("MIDI request replaced"))
                        powerBankFrameJob = expectedResponse
                        // Bytes are read unsigned, so 0xFE gives 254 rather than -2; data shorter
                        // than 3 or 4 bytes leaves -1.
                        powerBankLastPacketIndex = if (data.size >= 3) data[2].toInt() and 0xFF else -1
                        powerBankExpectedSequence = if (data.size >= 4) data[3].toInt() and 0xFF else -1
                        powerBankResponseBuffer = ByteArrayOutputStream()
                        powerBankFrameCodec = powerBankProtocolContext.createFrameCodec()
                    }

                    splitPackets.forEachIndexed { index, packet ->
                        val encodedPacket = encodePayload(packet)
                        trace(
                            "sendAndReceiveMidiPowerBank: send packet[${index + 1}/${splitPackets.size}], payload=${packet.size}, encoded=${encodedPacket.size}, codec=$midiCodec, head=${HexUtils.toHex(encodedPacket)}"
                        )
                        val sent = midiController.send(encodedPacket)
                        if (!sent) {
                            if (!expectedResponse.isCompleted) {
                                expectedResponse.M(Exception("MIDI send failed"))
                            }
                            return@withLock null
                        }
                        // The 20 ms gap goes only between packets, none after the last; three
                        // packets wait 40 ms in total.
                        if (index < splitPackets.lastIndex) {
                            delay(20L)
                        }
                    }

                    t1_2.d(timeout) { expectedResponse.await() }
                } finally {
                    // Runs on every exit, including the early null returns, so the index and
                    // sequence never outlive this request.
                    synchronized(lock) {
                        // Cleared only while the slot still holds this request's job, so a newer
                        // request that replaced it keeps its own.
                        if (powerBankFrameJob === expectedResponse) {
                            powerBankFrameJob = null
                        }
                        powerBankLastPacketIndex = -1
                        powerBankExpectedSequence = -1
                    }
                    if (!expectedResponse.isCompleted) {
                        expectedResponse.a(null)
                    }
                }
            }
        }
    }

    suspend fun sendHexDataViaActiveChannel(hexData: String): Result<ByteArray> {
        return withContext(Dispatchers.IO) {
            // A null reply becomes a failure, as does a hex parse error.
            runCatching {
                val payload = HexUtils.fromHex(hexData)
                sendAndReceiveMidiPowerBank(payload) ?: error("USB 未响应")
            }
        }
    }

}
