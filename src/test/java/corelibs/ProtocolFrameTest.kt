package corelibs

import codec.FieldValueBuilder
import codec.SchemaCommandBuilder
import com.dratanex.protocol.dynamic.ProtocolEngine
import com.dratanex.protocol.dynamic.frame.FrameAssembler
import com.dratanex.protocol.dynamic.frame.FrameCodec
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
import protocol.codec.ValueDecoder

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProtocolFrameTest {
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
    private val codec = FrameCodec(manager)
    private val decoder = ValueDecoder(manager)
    private val engine = ProtocolEngine(manager, codec, decoder, FieldValueBuilder(manager, decoder))
    private val frame = SchemaCommandBuilder(codec, manager)
        .buildWriteFrame("setUserConfig", mapOf("textColor" to 3, "nickname" to "Kitchen power bank"), 7)

    @Test
    fun frameSplitsAssemblesAndDecodes() {
        assertTrue(manager.isInitialized())
        val packets = FrameSplitter(codec).split(16, frame)
        assertTrue(packets.size > 2)
        packets.forEach { assertTrue(it.size <= 16 && codec.isValidFrame(it)) }

        val assembler = FrameAssembler(codec)
        val out = packets.map { assembler.assemblePacket(it) }
        assertTrue(out.dropLast(1).all { it == null })
        assertArrayEquals(frame, out.last())

        val result = engine.parsePacket(out.last()!!, isNotify = false)!!
        assertEquals("0x05", result.cmd)
        assertEquals("setUserConfig", result.cmdName)
        assertEquals("3", result.data["textColor"]!!.display)
        assertEquals("Kitchen power bank", result.data["nickname"]!!.value)
    }

    @Test
    fun badCrcIsRefused() {
        val bad = frame.copyOf().also { it[8] = (it[8].toInt() xor 0x01).toByte() }
        assertFalse(codec.isValidFrame(bad))
        assertNull(engine.parsePacket(bad, isNotify = false))

        val packets = FrameSplitter(codec).split(16, frame).toMutableList()
        packets[1] = packets[1].copyOf().also { it[7] = (it[7].toInt() xor 0x40).toByte() }
        val assembler = FrameAssembler(codec)
        assertTrue(packets.map { assembler.assemblePacket(it) }.all { it == null })
        // The assembler recovers: a good frame afterwards comes through whole.
        assertArrayEquals(frame, FrameSplitter(codec).split(16, frame).map { assembler.assemblePacket(it) }.last())
    }
}
