package app.packet

import com.dratanex.device.util.CrcTables
import java.io.ByteArrayOutputStream
import packet.PacketAssembler

/**
 * Joins the packets PacketSplitterImpl cuts: 0xD0, sequence (2, 0xFFFF on the last), total (2, first
 * packet only), payload, CRC-16 (2). A packet with a bad CRC drops the frame being joined; data
 * that is not a 0xD0 packet is a whole frame.
 */
class PacketAssemblerImpl : PacketAssembler {
    private val parts = ByteArrayOutputStream()
    private var next = -1

    override fun assemblePacket(packet: ByteArray): ByteArray? {
        if (packet.size < 5 || packet[0] != 0xD0.toByte()) return packet
        val end = packet.size - 2
        val crc = ((packet[end].toInt() and 0xFF) shl 8) or (packet[end + 1].toInt() and 0xFF)
        if (crc != crc16(packet, end)) { reset(); return null }
        val seq = ((packet[1].toInt() and 0xFF) shl 8) or (packet[2].toInt() and 0xFF)
        val last = seq == 0xFFFF
        val first = seq == 0
        if (first) reset() else if (next < 0 || (!last && seq != next)) { reset(); return null }
        val start = if (first) 5 else 3
        parts.write(packet, start, end - start)
        next = seq + 1
        if (!last) return null
        return parts.toByteArray().also { reset() }
    }

    private fun reset() { parts.reset(); next = -1 }

    private fun crc16(buf: ByteArray, length: Int): Int {
        var hi = 0xFF
        var lo = 0xFF
        for (i in 0 until length) {
            val index = (hi xor (buf[i].toInt() and 0xFF)) and 0xFF
            hi = lo xor (CrcTables.crcHi[index].toInt() and 0xFF)
            lo = CrcTables.crcLo[index].toInt() and 0xFF
        }
        return (hi shl 8) or lo
    }
}
