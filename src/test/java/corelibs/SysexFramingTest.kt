/*
 * Tests SysexCodec framing with the USB MIDI receiver. A payload containing bytes above 0x7F is
 * encoded into a SysEx message bounded by 0xF0 and 0xF7, then fed to UsbMidiDeviceManager's
 * receiver in two chunks. It has to come out once and unchanged through the transform and listener
 * hooks. A message without its closing byte decodes to null.
 */
package corelibs

import app.midi.SysexCodec
import app.midi.UsbMidiDeviceManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SysexFramingTest {
    /**
     * Several payload bytes have the high bit set (0xD0, 0x80, 0xFF, 0xAA), so the 7-bit check
     * below passes only if the encoder transforms them.
     */
    private val payload = byteArrayOf(0xD0.toByte(), 0x01, 0x7F, 0x80.toByte(), 0xFF.toByte(), 0, 0x55, 0xAA.toByte(), 0x12)

    @Test
    fun sysexRoundTripsThroughTheReceiver() {
        val sysex = SysexCodec.encodeSysex(payload, SysexCodec.PREFIX_BETA)
        assertEquals(0xF0, sysex.first().toInt() and 0xFF)
        assertEquals(0xF7, sysex.last().toInt() and 0xFF)
        // Every byte between the framing bytes is 7-bit safe.
        sysex.copyOfRange(1, sysex.size - 1).forEach { assertEquals(0, it.toInt() and 0x80) }

        val manager = UsbMidiDeviceManager()
        val received = mutableListOf<ByteArray>()
        // Each complete message goes through decodeKnownManufacturer before the listener sees it,
        // which is why received holds the original payload.
        manager.sysExTransform = { SysexCodec.decodeKnownManufacturer(it) }
        manager.sysExListener = { received.add(it) }
        // Noise before 0xF0 is dropped; the message arrives in two USB frames.
        val first = byteArrayOf(0x11, 0x22) + sysex.copyOfRange(0, 5)
        val second = sysex.copyOfRange(5, sysex.size)
        // The message is split at byte 5, so the receiver has to carry the partial message from
        // 0xF0 across calls until 0xF7 arrives.
        manager.receiver.onSend(first, 0, first.size, 0L)
        manager.receiver.onSend(second, 0, second.size, 0L)

        // The two chunks together yield exactly one message.
        assertEquals(1, received.size)
        assertArrayEquals(payload, received[0])
    }

    @Test
    fun unframedMessageIsRefused() {
        val sysex = SysexCodec.encodeSysex(payload, SysexCodec.PREFIX_ALPHA)
        // copyOf(size - 1) drops the final 0xF7, leaving the message without an end byte.
        assertNull(SysexCodec.decodeKnownManufacturer(sysex.copyOf(sysex.size - 1)))
    }
}
