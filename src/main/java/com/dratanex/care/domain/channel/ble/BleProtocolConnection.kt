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
        config: BleSessionInfo?,
    ): Result<AbstractBleCmdServer>

    /**
     * Shortcut for DeviceProtocol with a null token listener; call connect() directly to pass one.
     */
    suspend fun connectDeviceProtocol(): Result<AbstractBleCmdServer> = connect(BleServerKind.DeviceProtocol, null)

    /** MTU negotiation on the connected link: null when it is not connected. */
    fun negotiationMtu(size: Int): Flow<Result<Int>?>

    /** 协议连接的实现变体。 */
    sealed class Variant {
        object Default : Variant()
    }

}
