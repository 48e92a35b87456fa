/*
 * Lets a FrameAssembler serve as a PacketAssembler by forwarding each packet and returning its
 * result unchanged.
 */
package device.protocol

import com.dratanex.protocol.dynamic.frame.FrameAssembler
import packet.PacketAssembler

class FrameAssemblerAdapter(private val assembler: FrameAssembler) : PacketAssembler {
    override fun assemblePacket(packet: ByteArray): ByteArray? {
        return assembler.assemblePacket(packet)
    }
}
