package packet

/** Cuts one outgoing frame into packets of at most maxPacketSize bytes each. */
interface PacketSplitter {
    fun splitPacket(maxPacketSize: Int, data: ByteArray): List<ByteArray?>
}
