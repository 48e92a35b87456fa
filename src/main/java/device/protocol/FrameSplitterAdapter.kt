/*
 * Lets a FrameSplitter serve as a PacketSplitter, passing the size limit and data through and
 * returning its list unchanged.
 */
package device.protocol

import com.dratanex.protocol.dynamic.frame.FrameSplitter
import packet.PacketSplitter

class FrameSplitterAdapter(
    private val splitter: FrameSplitter,
) : PacketSplitter {
    override fun splitPacket(maxPacketSize: Int, data: ByteArray): List<ByteArray?> {
        return splitter.splitPacket(maxPacketSize, data)
    }
}
