package com.dratanex.protocol.dynamic.frame

import com.dratanex.device.util.CrcTables
import com.dratanex.protocol.dynamic.schema.FrameFormatSchema
import com.dratanex.protocol.dynamic.schema.HeaderFieldSchema
import com.dratanex.protocol.dynamic.schema.SchemaManager
import protocol.codec.ByteIntCodec

/**
 * Builds and reads frames laid out by the schema's frame format (SchemaManager.getFrameFormat):
 * header fields sof, control, fsn, cmdType and length at their offsets, then the payload, then
 * the checksum. The format is read on every call, so a schema loaded later takes effect.
 */
class FrameCodec(private val schemaManager: SchemaManager) {

    private val format: FrameFormatSchema get() = schemaManager.getFrameFormat()
    private val byteOrder: String get() = format.byteOrder

    val headerSize: Int get() = format.headerSize
    val checksumSize: Int get() = format.checksum.size

    private fun field(name: String): HeaderFieldSchema? = format.headerFields.firstOrNull { it.name == name }

    /** The fixed start-of-frame byte. */
    fun startByte(): Byte = parseNumber(field("sof")?.value ?: format.sof).toByte()

    /**
     * Control-byte value named label of control field name (e.g. "fragmentSeq"/"start"), shifted
     * to its bits; [default] when the schema does not define it.
     */
    fun resolveControlValue(name: String, label: String, default: Int): Int {
        val def = format.controlBits[name] ?: return default
        val raw = def.mapping.entries.firstOrNull { it.value == label }?.key
            ?: def.mapping[label] ?: return default
        val shift = def.bitRange?.firstOrNull() ?: def.bit ?: 0
        return parseNumber(raw) shl shift
    }

    /** Mask of the control bits of field name; [default] when the schema does not define it. */
    fun controlMask(name: String, default: Int): Int {
        val def = format.controlBits[name] ?: return default
        val range = def.bitRange
        if (range != null && range.isNotEmpty()) return (range.first()..range.last()).fold(0) { m, b -> m or (1 shl b) }
        return def.bit?.let { 1 shl it } ?: default
    }

    /** The control byte of a frame: its fragment bits plus the ack bit when [ack] is set. */
    fun buildHeader(fragment: Int, ack: Boolean): Int =
        fragment or (if (ack) resolveControlValue("ack", "required", 0x01) else 0)

    fun checksum(payload: ByteArray): Int = checksumOf(payload, 0, payload.size)

    private fun checksumOf(data: ByteArray, from: Int, to: Int): Int {
        val checksum = format.checksum
        check(checksum.algorithm.equals("crc16_modbus", ignoreCase = true)) {
            "unsupported checksum algorithm: ${checksum.algorithm}"
        }
        var crcHi = 0xFF
        var crcLo = 0xFF
        for (i in from until to) {
            val index = (crcHi xor (data[i].toInt() and 0xFF)) and 0xFF
            crcHi = crcLo xor (CrcTables.crcHi[index].toInt() and 0xFF)
            crcLo = CrcTables.crcLo[index].toInt() and 0xFF
        }
        // The register's low byte is crcHi here, so this is the CRC-16/MODBUS value (0x4B37 for "123456789").
        return (crcLo shl 8) or crcHi
    }

    /** The checksum of a frame's bytes: over the payload, or over header and payload by scope. */
    fun computeChecksum(payloadLength: Int, frame: ByteArray): Int =
        if (format.checksum.scope == "payload") checksumOf(frame, headerSize, headerSize + payloadLength)
        else checksumOf(frame, 0, headerSize + payloadLength)

    /** A whole frame: header (control = header or flags), payload and checksum. */
    fun encodeFrame(opcode: Int, payload: ByteArray, messageId: Int, header: Int, flags: Int, checksum: Int?): ByteArray {
        val frame = ByteArray(headerSize + payload.size + checksumSize)
        for (f in format.headerFields) {
            val value: Long = when (f.name) {
                "sof" -> parseNumber(f.value ?: format.sof).toLong()
                "control" -> (header or flags).toLong()
                "fsn" -> messageId.toLong()
                "cmdType" -> opcode.toLong()
                "length" -> payload.size.toLong()
                else -> f.value?.let { parseNumber(it).toLong() } ?: 0L
            }
            ByteIntCodec.encodeInteger(f.size, byteOrder, value).copyInto(frame, f.offset)
        }
        payload.copyInto(frame, headerSize)
        val sum = if (format.checksum.scope == "payload") checksum ?: checksumOf(payload, 0, payload.size)
            else checksumOf(frame, 0, headerSize + payload.size)
        if (checksumSize > 0) {
            ByteIntCodec.encodeInteger(checksumSize, byteOrder, sum.toLong()).copyInto(frame, headerSize + payload.size)
        }
        return frame
    }

    /** A single (unfragmented) frame for command [cmd] with sequence [seq]. */
    fun buildFrame(cmd: Byte, payload: ByteArray, seq: Int, ack: Boolean): ByteArray =
        encodeFrame(cmd.toInt() and 0xFF, payload, seq, buildHeader(0, ack), 0, null)

    private fun readField(name: String, data: ByteArray): Int {
        val f = field(name) ?: throw IllegalStateException("frame format has no $name field")
        return ByteIntCodec.decodeInteger(data, f.offset, f.size, byteOrder).toInt()
    }

    fun readCommandId(data: ByteArray): Int = readField("cmdType", data)
    fun readPayloadLength(data: ByteArray): Int = readField("length", data)
    fun readSequence(data: ByteArray): Int = readField("fsn", data)
    fun readControl(data: ByteArray): Int = readField("control", data)

    /** The checksumSize-byte value at [offset]. */
    fun readTailValue(offset: Int, data: ByteArray): Int =
        ByteIntCodec.decodeInteger(data, offset, checksumSize, byteOrder).toInt()

    /**
     * True when data starts with the start byte, holds the header, the declared payload and the
     * checksum, and the checksum matches.
     */
    fun isValidFrame(data: ByteArray): Boolean {
        if (data.size < headerSize + checksumSize) return false
        if (data[field("sof")?.offset ?: 0] != startByte()) return false
        val length = readPayloadLength(data)
        if (data.size < headerSize + length + checksumSize) return false
        if (checksumSize == 0) return true
        return readTailValue(headerSize + length, data) == computeChecksum(length, data)
    }

    /** The payload of a complete frame; null when data is shorter than its header says. */
    fun extractPayload(data: ByteArray): ByteArray? {
        if (data.size < headerSize + checksumSize) return null
        val length = readPayloadLength(data)
        if (data.size < headerSize + length + checksumSize) return null
        return data.copyOfRange(headerSize, headerSize + length)
    }

    private fun parseNumber(text: String): Int {
        val t = text.trim()
        return if (t.startsWith("0x") || t.startsWith("0X")) t.substring(2).toInt(16) else t.toInt()
    }

    companion object {
        @JvmField
        val DEFAULT: FrameCodec = FrameCodec(SchemaManager.default())
    }
}
