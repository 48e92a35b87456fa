/*
 * Runs the schema-driven frame protocol built from one JSON schema. That schema defines a 6-byte
 * header (start byte 0xAA, control, fsn, command type and a 16-bit little-endian length), a
 * payload with 1-byte TLV type and length, and a CRC-16/MODBUS over the payload placed after it.
 * The tests build one setUserConfig write frame, split it into packets of at most 16 bytes, and
 * feed them to an assembler that returns null until the frame is whole. The result is then parsed
 * back to field values. They also check that one flipped bit is refused by the codec and by the
 * assembler, and that PacketSplitterImpl's headers and CRC match a hand computation.
 */
package corelibs

import app.packet.PacketSplitterImpl
import com.dratanex.protocol.dynamic.ProtocolSchemeContext
import com.dratanex.protocol.dynamic.frame.FrameSplitter
import com.dratanex.protocol.dynamic.schema.SchemaManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProtocolFrameTest {
    /**
     * Command 0x05 has two fields, textColor (type 0x01, one-byte uint8) and nickname (type 0x02,
     * string); the frame built below sets both.
     */
    private val schema = """
        {"schemaVersion":"test-1","protocolVersion":1,"minEngineVersion":"1","updatedAt":"2026-12-15",
         "project":"powerbank","medium":"usb","globalConfig":{"byteOrder":"little_endian","tlvTypeSize":1,"tlvLengthSize":1},
         "frameFormat":{"sof":"0xAA","byteOrder":"little_endian","headerSize":6,"payloadOffset":6,
           "headerFields":[{"name":"sof","offset":0,"size":1,"type":"fixed","value":"0xAA"},
             {"name":"control","offset":1,"size":1,"type":"uint8"},{"name":"fsn","offset":2,"size":1,"type":"uint8"},
             {"name":"cmdType","offset":3,"size":1,"type":"uint8"},{"name":"length","offset":4,"size":2,"type":"uint16"}],
           "checksum":{"algorithm":"crc16_modbus","scope":"payload","size":2,"position":"after_payload"},"controlBits":{}},
         "commands":{"0x05":{"name":"setUserConfig","label":"User config","direction":"write","fields":{
             "0x01":{"name":"textColor","label":"Text colour","length":1,"type":"uint8","readWrite":"rw"},
             "0x02":{"name":"nickname","label":"Name","length":0,"type":"string","readWrite":"rw"}}}},
         "notifies":{},"enums":{},"bitmaps":{},"transforms":{},"cmdNameMapping":{}}
    """.trimIndent()

    private val manager = SchemaManager().apply { initializeWithJson(schema) }
    private val context = ProtocolSchemeContext(manager)
    private val codec = context.frameCodec
    private val engine = context.responseParser
    /**
     * The 18-byte nickname makes the payload long enough that splitting at 16 bytes needs more
     * than two packets, as asserted below.
     */
    private val frame = context.commandBuilder
        .buildWriteFrame("setUserConfig", mapOf("textColor" to 3, "nickname" to "Kitchen power bank"), 7)

    @Test
    fun frameSplitsAssemblesAndDecodes() {
        assertTrue(manager.isInitialized())
        // Each packet is itself a valid frame of at most 16 bytes, so the codec's header and CRC
        // checks pass on every piece.
        val packets = FrameSplitter(codec).split(16, frame)
        assertTrue(packets.size > 2)
        packets.forEach { assertTrue(it.size <= 16 && codec.isValidFrame(it)) }

        val assembler = context.createFrameAssembler()
        val out = packets.map { assembler.assemblePacket(it) }
        // The assembler returns null for every packet but the last, which yields the original
        // frame byte for byte.
        assertTrue(out.dropLast(1).all { it == null })
        assertArrayEquals(frame, out.last())

        // With isNotify = false the frame is parsed as a command response, keyed by the hex
        // command code and mapped to its schema name.
        val result = engine.parsePacket(out.last()!!, isNotify = false)!!
        assertEquals("0x05", result.cmd)
        assertEquals("setUserConfig", result.cmdName)
        assertEquals("3", result.data["textColor"]!!.display)
        assertEquals("Kitchen power bank", result.data["nickname"]!!.value)
    }

    @Test
    fun badCrcIsRefused() {
        // Byte 8 lies in the payload, which starts at offset 6 and is covered by the CRC, so
        // flipping its low bit makes the frame invalid.
        val bad = frame.copyOf().also { it[8] = (it[8].toInt() xor 0x01).toByte() }
        assertFalse(codec.isValidFrame(bad))
        assertNull(engine.parsePacket(bad, isNotify = false))

        val packets = FrameSplitter(codec).split(16, frame).toMutableList()
        // Corrupts byte 7 of the second packet, so the assembler completes no frame and every
        // packet returns null.
        packets[1] = packets[1].copyOf().also { it[7] = (it[7].toInt() xor 0x40).toByte() }
        val assembler = context.createFrameAssembler()
        assertTrue(packets.map { assembler.assemblePacket(it) }.all { it == null })
        // The assembler recovers: a good frame afterwards comes through whole.
        assertArrayEquals(frame, FrameSplitter(codec).split(16, frame).map { assembler.assemblePacket(it) }.last())
    }
    @Test
    fun packetSplitterFramesCarryHeaderAndModbusCrc() {
        // 40 bytes with a 20-byte limit give 3 packets. The first packet has a 5-byte header and a
        // 2-byte CRC, leaving 13 data bytes. The second has a 3-byte header, leaving 15. The
        // remaining 12 bytes go in a 17-byte third packet.
        val data = ByteArray(40) { it.toByte() }
        val packets = PacketSplitterImpl().splitPacket(20, data)
        assertEquals(3, packets.size)
        assertArrayEquals(byteArrayOf(0xD0.toByte(), 0, 0, 0, 3), packets[0].copyOfRange(0, 5))
        // The later packets carry a 3-byte header against the first packet's 5 bytes, so the data
        // starts at offset 5 in packet 0 and at offset 3 after that.
        assertArrayEquals(byteArrayOf(0xD0.toByte(), 0xFF.toByte(), 0xFF.toByte()), packets[2].copyOfRange(0, 3))
        // Strips each header and the trailing 2-byte CRC; the joined bytes must equal the input.
        val joined = packets[0].copyOfRange(5, 18) + packets[1].copyOfRange(3, 18) + packets[2].copyOfRange(3, packets[2].size - 2)
        assertArrayEquals(data, joined)
        for (p in packets) {
            // CRC-16/MODBUS (bit by bit, poly 0xA001, seed 0xFFFF), low byte first on the wire.
            var crc = 0xFFFF
            // The CRC runs over every byte before the last two, including the header.
            for (i in 0 until p.size - 2) {
                crc = crc xor (p[i].toInt() and 0xFF)
                repeat(8) { crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1 }
            }
            assertEquals(crc and 0xFF, p[p.size - 2].toInt() and 0xFF)
            assertEquals(crc ushr 8, p[p.size - 1].toInt() and 0xFF)
        }
    }
}
