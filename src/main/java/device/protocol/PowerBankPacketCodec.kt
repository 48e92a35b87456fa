/*
 * Chooses and builds the packet splitter and assembler that a power bank model uses, then exposes
 * them through BtPacketManager. The init block maps the model to a protocol type once.
 * Device-scoped types build both parts from the given ProtocolSchemeContext, while shared types
 * create them by reflection from class names held by the protocol type. After construction both
 * parts stay fixed, and each call forwards to them.
 */
package device.protocol

import app.device.product.PowerBankModel
import com.dratanex.protocol.dynamic.ProtocolSchemeContext
import com.dratanex.protocol.dynamic.frame.FrameSplitter
import codec.ProtocolType
import packet.BtPacketManager
import packet.PacketAssembler
import packet.PacketSplitter

class PowerBankPacketCodec(
    model: PowerBankModel,
    context: ProtocolSchemeContext?,
) : BtPacketManager {
    private val splitter: PacketSplitter
    private val assembler: PacketAssembler

    init {
        // Only PowerBankType maps to DeviceScoped; SmartChargerModel and any other model fall to
        // Shared.
        val protocolType = when (model) {
            is PowerBankModel.PowerBankType -> ProtocolType.DeviceScoped
            is PowerBankModel.SmartChargerModel -> ProtocolType.Shared
            else -> ProtocolType.Shared
        }
        splitter = when (protocolType) {
            is ProtocolType.DeviceScoped -> {
                // Device-scoped framing needs the context; without it, construction throws
                // IllegalArgumentException.
                val scopedContext = context ?: throw IllegalArgumentException(
                    "PowerBank packet splitter requires a device-scoped ProtocolSchemeContext"
                )
                FrameSplitterAdapter(FrameSplitter(scopedContext.frameCodec))
            }

            else -> try {
                // A missing class name or any reflection failure, including a failed cast, comes
                // out as RuntimeException with the cause kept.
                val splitterName = protocolType.splitterClassName ?: throw IllegalStateException(
                    "Splitter class is not configured"
                )
                Class.forName(splitterName)
                    .getDeclaredConstructor()
                    .newInstance() as PacketSplitter
            } catch (exception: Exception) {
                throw RuntimeException("Create device failed", exception)
            }
        }
        assembler = when (protocolType) {
            is ProtocolType.DeviceScoped -> {
                val scopedContext = context ?: throw IllegalArgumentException(
                    "PowerBank packet assembler requires a device-scoped ProtocolSchemeContext"
                )
                FrameAssemblerAdapter(scopedContext.createFrameAssembler())
            }

            else -> try {
                val assemblerName = protocolType.assemblerClassName ?: throw IllegalStateException(
                    "Assembler class is not configured"
                )
                Class.forName(assemblerName)
                    .getDeclaredConstructor()
                    .newInstance() as PacketAssembler
            } catch (exception: Exception) {
                throw RuntimeException("Create device failed", exception)
            }
        }
    }

    override fun splitPacket(mtu: Int, data: ByteArray): List<ByteArray?> {
        // The splitter gets mtu minus 3 as its limit, so for example mtu 23 passes a limit of 20.
        return splitter.splitPacket(mtu - 3, data)
    }

    override fun assemblePacket(packet: ByteArray): ByteArray? {
        return assembler.assemblePacket(packet)
    }
}
