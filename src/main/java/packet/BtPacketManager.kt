package packet

/** Cuts outgoing frames into BLE packets for an MTU and joins incoming packets into frames. */
interface BtPacketManager {
    fun splitPacket(mtu: Int, data: ByteArray): List<ByteArray?>

    /** The whole frame once its last packet arrived, else null. */
    fun assemblePacket(packet: ByteArray): ByteArray?
}
