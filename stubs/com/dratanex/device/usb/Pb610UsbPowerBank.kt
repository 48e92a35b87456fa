// Stand-in for the PB610 power bank on the USB cable (its firmware is not rebuilt). It answers the
// frames the app writes to its bulk OUT endpoint and hands back the reply bytes for the bulk IN
// endpoint, in the layout of protocol-schema/powerbank-schema-2.3.3.json: AA, control, fsn, cmd,
// length (uint16 LE), payload, CRC-16/MODBUS over the payload (LE). Replies longer than one 64-byte
// USB packet go out as start/middle/end fragment frames, each padded to 64 bytes. It knows the
// 8-byte PSK seed and checks the CRC32 challenge answer, reports its identity (SN, model, product
// code) and keeps the values the schema defines (device info, live status, user settings) and an
// exception log it answers exception-history queries from.
package com.dratanex.device.usb

import java.io.ByteArrayOutputStream
import java.util.zip.CRC32
import kotlin.random.Random

class Pb610UsbPowerBank(
    val serialNumber: String = "PB610A0001",
    /** The seed the device checks answers against; a different one makes every auth fail. */
    private val pskSeed: ByteArray = byteArrayOf(0x55, 0xAA.toByte(), 0x12, 0x34, 0x56, 0x78, 0x9A.toByte(), 0xBC.toByte()),
) {
    /** Rating 0x030011: the PB610 product code the app resolves to its USB product config. */
    val productCode = byteArrayOf(0x03, 0x00, 0x11)
    val productName = "PB610 Power Bank"

    /** TLV type -> value bytes, per command, as the schema lays them out. */
    val deviceInfo = linkedMapOf(
        0x01 to "1.4.1".toByteArray(), 0x02 to serialNumber.toByteArray(), 0x03 to "DX-$serialNumber-0001".toByteArray(),
        0x04 to le(100, 2), 0x05 to byteArrayOf(4), 0x06 to le(240, 2), 0x07 to le(135, 2),
        0x08 to ByteArray(16) { 0x55 },  // production test data: 16 x 0x55 marks a device that passed the line test
    )
    val status = linkedMapOf(
        0x01 to byteArrayOf(76), 0x02 to byteArrayOf(1), 0x03 to le(31, 2), 0x04 to le(45, 2),
        0x05 to le(20, 2), 0x06 to byteArrayOf(0), 0x07 to le(185, 2), 0x08 to le(0b010, 2),
        // Ports C1, C2, A: id, state (0 idle, 1 output, 2 input), power W, mV, mA, charge protocol.
        0x09 to byteArrayOf(1, 2) + le(45, 2) + le(20000, 2) + le(2250, 2) + byteArrayOf(3, 2, 1) + le(20, 2) +
            le(9000, 2) + le(2220, 2) + byteArrayOf(2, 3, 0) + le(0, 2) + le(0, 2) + le(0, 2) + byteArrayOf(0),
    )
    val userConfig = linkedMapOf(
        0x01 to byteArrayOf(80), 0x02 to byteArrayOf(0), 0x03 to byteArrayOf(0), 0x04 to "PB610".toByteArray(),
        0x06 to le(30, 2), 0x07 to byteArrayOf(0), 0x0B to le(0, 4), 0x23 to byteArrayOf(2),
    )
    /** Exception log (epoch seconds, systemException bit, value), oldest first; 0x07 reads it. */
    val exceptionLog = mutableListOf(Triple(1_765_000_000L, 1, 12), Triple(1_765_100_000L, 5, 3), Triple(1_765_200_000L, 21, 8))

    /** Largest packet the link carries (64 on USB; the BLE stand-in sets MTU - 3). */
    @Volatile var packetSize = 64
    /** USB pads fragment frames to a whole packet; BLE sends them as they are. */
    @Volatile var padFragments = true

    /** Writes need the PSK handshake first (USB); the BLE link has none. */
    @Volatile var writesNeedPsk = true
    /** TLV types whose writes the device refuses (answered with status 1, value kept). */
    val refusedTypes: MutableSet<Int> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    /** While set the device answers nothing, as when it is going out of range. */
    @Volatile var silent = false

    /** How many of the next replies go out with a wrong checksum. */
    @Volatile var corruptReplies = 0
    @Volatile var authenticated = false
        private set
    val received = mutableListOf<Int>()

    private var challenge = ByteArray(4)
    private val inBuffer = ByteArrayOutputStream()
    private val outQueue = ArrayDeque<ByteArray>()

    /** Bytes the host wrote to the OUT endpoint. */
    @Synchronized
    fun write(bytes: ByteArray) {
        inBuffer.write(bytes)
        while (true) {
            val data = inBuffer.toByteArray()
            val start = data.indexOf(0xAA.toByte())
            if (start < 0 || data.size - start < 8) return
            val len = u16(data, start + 4)
            val end = start + 6 + len + 2
            if (data.size < end) return
            inBuffer.reset()
            inBuffer.write(data, end, data.size - end)
            val payload = data.copyOfRange(start + 6, start + 6 + len)
            if (u16(data, start + 6 + len) != crc16(payload)) continue
            val whole = assemble(data[start + 1].toInt() and 0x30, payload) ?: continue
            reply(data[start + 2].toInt() and 0xFF, data[start + 3].toInt() and 0xFF, whole)
        }
    }

    /** Next packet for the IN endpoint, or null while there is nothing to send. */
    @Synchronized
    fun read(): ByteArray? = outQueue.removeFirstOrNull()

    private fun reply(seq: Int, cmd: Int, payload: ByteArray) {
        received += cmd
        if (silent) return
        val answer: ByteArray = when (cmd) {
            0x0F -> auth(payload) ?: return
            0x02 -> tlv(linkedMapOf(0x31 to serialNumber.toByteArray(), 0x52 to "PB610".toByteArray(), 0x53 to productCode))
            0x01 -> query(deviceInfo, payload)
            0x03 -> query(status, payload)
            0x04 -> query(userConfig, payload)
            0x05 -> write(userConfig, payload)
            0x07 -> exceptionHistory(payload)
            0x09 -> image(payload)
            else -> return
        }
        send(seq, cmd, answer)
    }

    /** Sub-command 0 (TLV 0x01): summary per bit (TLV 0x03: bit, count, last time, last value); 1: page (TLV 0x02) of 10 records (TLV 0x04). */
    private fun exceptionHistory(request: ByteArray): ByteArray {
        val args = HashMap<Int, Int>()
        var i = 0
        while (i + 2 < request.size) { args[request[i].toInt()] = request[i + 2].toInt() and 0xFF; i += 2 + request[i + 1] }
        val out = ByteArrayOutputStream()
        if (args[0x01] == 0) exceptionLog.groupBy { it.second }.forEach { (bit, records) ->
            out.write(byteArrayOf(bit.toByte()) + le(records.size, 2) + le(records.last().first, 4) + le(records.last().third, 2))
        } else exceptionLog.drop((args[0x02] ?: 0) * 10).take(10).forEach { (time, bit, value) ->
            out.write(le(time, 4) + byteArrayOf(bit.toByte()) + le(value, 2))
        }
        return tlv(mapOf((if (args[0x01] == 0) 0x03 else 0x04) to out.toByteArray()))
    }

    private fun auth(payload: ByteArray): ByteArray? {
        if (payload.size < 3 || payload[0].toInt() != 1 || payload[1].toInt() != 1) return null
        return when (payload[2].toInt()) {
            0 -> {
                challenge = Random.nextBytes(4)
                byteArrayOf(1, 1, 0, 2, 4) + challenge
            }
            1 -> {
                val crc = CRC32().apply { update(challenge + pskSeed) }.value
                authenticated = payload.size == 9 && payload.copyOfRange(5, 9).contentEquals(le(crc, 4))
                byteArrayOf(1, 1, 1, 3, 1, if (authenticated) 0 else 1)
            }
            else -> null
        }
    }

    private fun query(values: Map<Int, ByteArray>, request: ByteArray): ByteArray {
        val wanted = if (request.isEmpty()) values.keys else request.indices.step(2).map { request[it].toInt() and 0xFF }
        return tlv(values.filterKeys { it in wanted })
    }

    /** Stores each TLV the schema knows and answers each with status 0 (unknown types: 1). */
    private fun write(values: MutableMap<Int, ByteArray>, request: ByteArray): ByteArray {
        if (writesNeedPsk && !authenticated) return ByteArray(0)
        val out = ByteArrayOutputStream()
        var i = 0
        while (i + 2 <= request.size) {
            val type = request[i].toInt() and 0xFF
            val len = request[i + 1].toInt() and 0xFF
            val known = values.containsKey(type) && type !in refusedTypes
            if (known) values[type] = request.copyOfRange(i + 2, i + 2 + len)
            out.write(byteArrayOf(type.toByte(), 1, if (known) 0 else 1))
            i += 2 + len
        }
        return out.toByteArray()
    }

    private val fragments = ByteArrayOutputStream()

    /** Joins incoming fragment frames (control 0x10 start, 0x20 middle, 0x30 end); null until the end. */
    private fun assemble(fragment: Int, part: ByteArray): ByteArray? {
        if (fragment == 0) return part
        if (fragment == 0x10) fragments.reset()
        fragments.write(part)
        return if (fragment == 0x30) fragments.toByteArray() else null
    }

    /** The last wallpaper sent (sendImageData 0x09): its config TLVs, the data frames counted, the bytes. */
    val imageConfig = mutableMapOf<Int, ByteArray>()
    @Volatile var imageFrames = 0
    val image = ByteArrayOutputStream()
    /** The data frame (from 1) the device answers with status 1, ending the transfer; 0: none. */
    @Volatile var failImageFrame = 0
    private var imageExpected = 0L

    /**
     * A config frame (TLV; each field answered with status 0) starts a transfer of imageTotalSize
     * bytes; the frames that follow are its data, each answered with status and frame number.
     */
    private fun image(payload: ByteArray): ByteArray {
        if (image.size() < imageExpected) {
            imageFrames++
            image.write(payload)
            val status = if (imageFrames == failImageFrame) 1 else 0
            if (status != 0) imageExpected = 0
            return byteArrayOf(status.toByte()) + le(imageFrames, 2)
        }
        imageConfig.clear(); image.reset(); imageFrames = 0
        val out = ByteArrayOutputStream()
        var i = 0
        while (i + 2 <= payload.size) {
            val len = payload[i + 1].toInt() and 0xFF
            imageConfig[payload[i].toInt() and 0xFF] = payload.copyOfRange(i + 2, i + 2 + len)
            out.write(byteArrayOf(payload[i], 1, 0))
            i += 2 + len
        }
        imageExpected = imageConfig[0x04]?.foldIndexed(0L) { k, acc, b -> acc or ((b.toLong() and 0xFF) shl (8 * k)) } ?: 0
        return out.toByteArray()
    }

    private fun send(seq: Int, cmd: Int, payload: ByteArray) {
        val room = packetSize - 8
        if (payload.size <= room) {
            outQueue += frame(0, seq, cmd, payload)
            return
        }
        val parts = payload.indices.step(room).map { payload.copyOfRange(it, minOf(it + room, payload.size)) }
        parts.forEachIndexed { i, part ->
            val control = when (i) { 0 -> 0x10; parts.lastIndex -> 0x30; else -> 0x20 }
            outQueue += frame(control, seq, cmd, part).let { if (padFragments) it.copyOf(packetSize) else it }
        }
    }

    private fun frame(control: Int, seq: Int, cmd: Int, payload: ByteArray): ByteArray {
        var crc = crc16(payload)
        if (corruptReplies > 0) { corruptReplies--; crc = crc xor 0x5A5A }
        return byteArrayOf(0xAA.toByte(), control.toByte(), seq.toByte(), cmd.toByte()) + le(payload.size.toLong(), 2) + payload + le(crc.toLong(), 2)
    }

    private fun tlv(values: Map<Int, ByteArray>): ByteArray {
        val out = ByteArrayOutputStream()
        for ((type, value) in values) { out.write(type); out.write(value.size); out.write(value) }
        return out.toByteArray()
    }

    companion object {
        fun le(value: Int, size: Int): ByteArray = le(value.toLong(), size)
        fun le(value: Long, size: Int): ByteArray = ByteArray(size) { ((value shr (8 * it)) and 0xFF).toByte() }
        private fun u16(b: ByteArray, at: Int) = (b[at].toInt() and 0xFF) or ((b[at + 1].toInt() and 0xFF) shl 8)

        /** CRC-16/MODBUS, bit by bit (poly 0xA001, seed 0xFFFF). */
        fun crc16(data: ByteArray): Int {
            var crc = 0xFFFF
            for (b in data) {
                crc = crc xor (b.toInt() and 0xFF)
                repeat(8) { crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1 }
            }
            return crc
        }
    }
}
