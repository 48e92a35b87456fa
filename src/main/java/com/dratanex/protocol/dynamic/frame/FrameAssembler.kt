package com.dratanex.protocol.dynamic.frame

import android.util.Log
import java.io.ByteArrayOutputStream

/**
 * Collects incoming bytes into frames. A frame whose checksum does not match is dropped, together
 * with any fragments gathered before it. Fragment frames (start, middle..., end) are joined into
 * one frame with the whole payload; a frame that is not fragmented is returned as it is.
 */
class FrameAssembler(private val codec: FrameCodec) {
    private var buffer = ByteArray(0)
    private val fragments = ByteArrayOutputStream()
    private var collecting = false

    /** Adds packet; returns the next whole frame, or null while more bytes are needed. */
    fun assemblePacket(packet: ByteArray): ByteArray? {
        buffer += packet
        while (true) {
            val start = buffer.indexOf(codec.startByte())
            if (start < 0) { buffer = ByteArray(0); return null }
            if (start > 0) buffer = buffer.copyOfRange(start, buffer.size)
            if (buffer.size < codec.headerSize + codec.checksumSize) return null
            val size = codec.headerSize + codec.readPayloadLength(buffer) + codec.checksumSize
            if (buffer.size < size) return null
            val frame = buffer.copyOfRange(0, size)
            buffer = buffer.copyOfRange(size, buffer.size)
            if (!codec.isValidFrame(frame)) {
                Log.w(TAG, "assemblePacket: checksum mismatch, frame of $size bytes dropped")
                reset()
                continue
            }
            joined(frame)?.let { return it }
        }
    }

    private fun joined(frame: ByteArray): ByteArray? {
        val mask = codec.controlMask("fragmentSeq", 0x30)
        val control = codec.readControl(frame)
        val payload = codec.extractPayload(frame)!!
        when (control and mask) {
            0 -> return frame
            codec.resolveControlValue("fragmentSeq", "start", 0x10) -> {
                reset()
                collecting = true
                fragments.write(payload)
                return null
            }
            codec.resolveControlValue("fragmentSeq", "middle", 0x20) -> {
                if (collecting) fragments.write(payload)
                return null
            }
            else -> {
                if (!collecting) return null
                fragments.write(payload)
                val whole = fragments.toByteArray()
                reset()
                return codec.encodeFrame(codec.readCommandId(frame), whole, codec.readSequence(frame), control and mask.inv(), 0, null)
            }
        }
    }

    fun reset() {
        fragments.reset()
        collecting = false
    }

    private companion object {
        const val TAG = "FrameAssembler"
    }
}
