package com.dratanex.care.domain.channel.ble

import kotlinx.coroutines.flow.Flow

/**
 * 与协议通道绑定的连接能力：**包含** [BleConnection]。
 */
interface BleProtocolConnection : BleConnection {
    /** 当前有效会话的 sessionId。 */
    val sessionId: Int

    suspend fun connect(
        kind: BleServerKind,
        onToken: BleTokenListener?,
    ): Result<Unit>

    /**
     * Shortcut for DeviceProtocol with a null token listener; call connect() directly to pass one.
     */
    suspend fun connectDeviceProtocol(): Result<Unit> = connect(BleServerKind.DeviceProtocol, null)

    /** 观察指定 characteristic 的 notification 流。 */
    fun observeNotifications(characteristic: Int): Flow<ByteArray>?

    /** 协议连接的实现变体。 */
    sealed class Variant {
        object Default : Variant()
    }

}
