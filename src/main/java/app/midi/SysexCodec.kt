/*
 * Builds and parses MIDI system-exclusive frames, which start with 0xF0, end with 0xF7 and carry
 * only 7-bit data bytes. encodeSysex and decodeAcceptedSysex form a pair: the payload is cut into
 * groups of up to seven bytes, each led by a byte holding their top bits. encodeWithHeader uses a
 * separate scheme that packs each byte pair into three bytes behind a fixed prefix and a length
 * byte.
 */
package app.midi

import java.io.ByteArrayOutputStream

object SysexCodec {
    val PREFIX_ALPHA = byteArrayOf(0x00, 0x22, 0x21)
    val PREFIX_BETA = byteArrayOf(0x00, 0x22, 0x33)
    val PREFIX_GAMMA = byteArrayOf(0x00, 0x22, 0x34)
    val PREFIX_DELTA = byteArrayOf(0x7D)

    fun encodeSysex(payload: ByteArray, manufacturerId: ByteArray): ByteArray {
        val body = encodeSysexBody(payload)
        val output = ByteArrayOutputStream(body.size + manufacturerId.size + 2)
        output.write(0xF0)
        output.write(manufacturerId, 0, manufacturerId.size)
        output.write(body, 0, body.size)
        output.write(0xF7)
        return output.toByteArray()
    }

    fun encodeWithHeader(payload: ByteArray): ByteArray {
        // Odd lengths get one zero byte appended so every pass of the loop below has a pair.
        val paddedLength = if (payload.size % 2 == 0) payload.size else payload.size + 1
        val padded = if (paddedLength == payload.size) payload else payload.copyOf(paddedLength)
        val output = ByteArrayOutputStream(4 + PREFIX_ALPHA.size + (padded.size / 2) * 3)
        output.write(0xF0)
        output.write(PREFIX_ALPHA, 0, PREFIX_ALPHA.size)
        output.write(0)
        // The length byte keeps the unpadded size masked to 7 bits, so a 130-byte payload is
        // recorded as 2.
        output.write(payload.size and 0x7F)

        var index = 0
        while (index < padded.size) {
            val first = padded[index]
            val second = padded[index + 1]
            output.write(first.toInt() and 0x7F)
            // The middle byte carries both top bits, bit 0 from the first byte and bit 1 from the
            // second; for example 0x81, 0xFF becomes 0x01, 0x03, 0x7F.
            output.write((((first.toInt() and 0x80) ushr 7) or ((second.toInt() and 0x80) ushr 6)))
            output.write(second.toInt() and 0x7F)
            index += 2
        }

        output.write(0xF7)
        return output.toByteArray()
    }

    fun decodeKnownManufacturer(sysex: ByteArray): ByteArray? {
        return decodeAcceptedSysex(
            sysex = sysex,
            acceptedManufacturerIds = listOf(
                PREFIX_ALPHA,
                PREFIX_BETA,
                PREFIX_GAMMA,
                PREFIX_DELTA,
            ),
        )
    }

    fun decodeAcceptedSysex(
        sysex: ByteArray,
        acceptedManufacturerIds: List<ByteArray>,
    ): ByteArray? {
        if (sysex.size < 3) return null
        if (sysex.first().toInt() and 0xFF != 0xF0) return null
        if (sysex.last().toInt() and 0xFF != 0xF7) return null

        val endExclusive = sysex.size - 1
        if (endExclusive <= 1) return null

        val matchedManufacturer = acceptedManufacturerIds.firstOrNull { manufacturerId ->
            matchesManufacturer(sysex, endExclusive, manufacturerId)
        }
        // If no accepted ID matches, decoding starts right after 0xF0. Example: F0 00 22 21 F7
        // matches PREFIX_ALPHA, payloadStart is 4 and an empty array comes back.
        val payloadStart = 1 + (matchedManufacturer?.size ?: 0)
        if (payloadStart > endExclusive) return null

        return decodeSysexBody(sysex.copyOfRange(payloadStart, endExclusive))
    }

    fun matchesManufacturer(
        sysex: ByteArray,
        endExclusive: Int,
        manufacturerId: ByteArray,
    ): Boolean {
        // The ID must fit between the leading 0xF0 and the final 0xF7; its bytes are compared from
        // index 1.
        return endExclusive - 1 >= manufacturerId.size &&
            manufacturerId.indices.all { index -> sysex[1 + index] == manufacturerId[index] }
    }

    private fun decodeSysexBody(encodedPayload: ByteArray): ByteArray {
        if (encodedPayload.isEmpty()) return ByteArray(0)

        val decoded = ByteArrayOutputStream((encodedPayload.size / 8) * 7 + 7)
        var index = 0
        while (index < encodedPayload.size) {
            val groupFlags = encodedPayload[index].toInt() and 0x7F
            index++
            val groupSize = minOf(7, encodedPayload.size - index)
            for (groupIndex in 0 until groupSize) {
                val byteValue = encodedPayload[index + groupIndex].toInt() and 0x7F
                // Bit i of the flags byte restores the top bit of the i-th byte in the group.
                val high = ((groupFlags ushr groupIndex) and 0x01) shl 7
                decoded.write(high or byteValue)
            }
            index += groupSize
        }

        return decoded.toByteArray()
    }

    private fun encodeSysexBody(payload: ByteArray): ByteArray {
        if (payload.isEmpty()) return ByteArray(0)

        // Each group of up to seven bytes takes eight output bytes, so a 2-byte payload reserves
        // 8.
        val encoded = ByteArrayOutputStream(((payload.size + 6) / 7) * 8)
        var offset = 0
        while (offset < payload.size) {
            val groupSize = minOf(7, payload.size - offset)
            val groupFlags = ByteArray(groupSize)
            var groupHighBits = 0

            for (index in 0 until groupSize) {
                val value = payload[offset + index]
                groupFlags[index] = (value.toInt() and 0x7F).toByte()
                // Example: payload 0x81, 0x02 encodes as 0x01, 0x01, 0x02, and decoding sets bit 7
                // on the first byte back to 0x81.
                groupHighBits = groupHighBits or ((((value.toInt() and 0xFF) ushr 7) and 0x01) shl index)
            }

            encoded.write(groupHighBits)
            encoded.write(groupFlags, 0, groupSize)
            offset += groupSize
        }

        return encoded.toByteArray()
    }
}
