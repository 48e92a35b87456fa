package com.dratanex.protocol.dynamic.frame

/**
 * Cuts a frame that does not fit in maxPacketSize bytes into fragment frames: each repeats the
 * command and sequence, carries the next part of the payload with its own checksum, and marks
 * itself start, middle or end in the control byte's fragmentSeq bits.
 */
class FrameSplitter(private val codec: FrameCodec) {

    fun splitPacket(maxPacketSize: Int, data: ByteArray): List<ByteArray?> = split(maxPacketSize, data)

    fun split(maxPacketSize: Int, data: ByteArray): List<ByteArray> {
        if (data.size <= maxPacketSize) return listOf(data)
        val payload = codec.extractPayload(data) ?: throw IllegalArgumentException("not a frame: ${data.size} bytes")
        val room = maxPacketSize - codec.headerSize - codec.checksumSize
        require(room > 0) { "packet size $maxPacketSize leaves no room for payload" }
        val cmd = codec.readCommandId(data)
        val seq = codec.readSequence(data)
        val control = codec.readControl(data) and codec.controlMask("fragmentSeq", 0x30).inv()
        val parts = (payload.indices step room).map { payload.copyOfRange(it, minOf(it + room, payload.size)) }
        return parts.mapIndexed { i, part ->
            val fragment = when (i) {
                0 -> codec.resolveControlValue("fragmentSeq", "start", 0x10)
                parts.lastIndex -> codec.resolveControlValue("fragmentSeq", "end", 0x30)
                else -> codec.resolveControlValue("fragmentSeq", "middle", 0x20)
            }
            codec.encodeFrame(cmd, part, seq, control, fragment, null)
        }
    }
}
