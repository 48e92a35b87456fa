package codec

/**
 * How a model's BLE packets are cut and joined: by the device's protocol schema, or by the shared
 * 0xD0 packet format (classes loaded by name).
 */
sealed class ProtocolType(val splitterClassName: String?, val assemblerClassName: String?) {
    object DeviceScoped : ProtocolType(null, null)
    object Shared : ProtocolType("app.packet.PacketSplitterImpl", "app.packet.PacketAssemblerImpl")
}
