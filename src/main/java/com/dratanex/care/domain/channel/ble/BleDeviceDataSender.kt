/*
 * Adapts the server's timed send to the BleSender port.
 */
package com.dratanex.care.domain.channel.ble

/** [BleSender] 的实现，委托 [AbstractBleCmdServer.sendWithTimeout]。 */
internal class BleDeviceDataSender(
    private val server: AbstractBleCmdServer,
) : BleSender {
    /**
     * A failure passes through unchanged, while any success payload is discarded and becomes Unit.
     */
    override suspend fun send(bytes: ByteArray) =
        server.sendWithTimeout(bytes).fold(
            onSuccess = { Result.success(Unit) },
            onFailure = { Result.failure(it) },
        )
}
