package packet

/** Takes incoming packets one at a time; returns the whole frame once its last packet arrived, else null. */
interface PacketAssembler {
    fun assemblePacket(packet: ByteArray): ByteArray?
}
