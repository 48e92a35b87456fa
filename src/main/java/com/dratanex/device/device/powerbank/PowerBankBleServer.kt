package com.dratanex.device.device.powerbank

import codec.UserConfigCommandBuilder
import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer
import com.dratanex.care.domain.channel.ble.BleSessionInfo
import com.dratanex.device.ble.BleDeviceSession
import com.dratanex.protocol.dynamic.ProtocolSchemeContext
import java.util.concurrent.TimeoutException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Command server of a power bank's BLE session: writes protocol-schema frames (the channel cuts
 * them into fragment frames for the MTU) and, when a reply is wanted, waits for the whole frame
 * that answers the command.
 */
class PowerBankBleServer(
    sessionScope: BleDeviceSession,
    config: BleSessionInfo,
    schemeContext: ProtocolSchemeContext,
) : AbstractBleCmdServer(sessionScope, config) {
    val bleSession: BleDeviceSession = sessionScope
    val protocolContext: ProtocolSchemeContext = schemeContext
    val frameCodec = schemeContext.frameCodec
    val userConfigBuilder = UserConfigCommandBuilder(schemeContext.commandBuilder)

    override suspend fun writeFrame(frame: ByteArray, timeout: Duration): Result<ByteArray> =
        channel?.doWrite(frame, 3, timeout.inWholeMilliseconds)
            ?: Result.failure(IllegalStateException("Channel not attached, session may be disconnected"))

    /**
     * Sends one frame. With [replyMask] the result is the device's reply to the same command (a
     * failure after [timeoutMs]); without it the result is null once the frame is written. The
     * schema's frames carry no cipher, so [encrypt] sends the frame as built.
     */
    suspend fun sendCommand(
        data: ByteArray,
        encrypt: Boolean = false,
        timeoutMs: Long = 5_000L,
        replyMask: Boolean = false,
    ): Result<ByteArray?> = coroutineScope {
        if (!replyMask) return@coroutineScope writeFrame(data, timeoutMs.milliseconds).map { null }
        val cmd = frameCodec.readCommandId(data)
        // Listening starts before the write, so a fast reply is not missed.
        val reply = async(start = CoroutineStart.UNDISPATCHED) {
            withTimeoutOrNull(timeoutMs) {
                frameFlow.first { it.isNotEmpty() && frameCodec.isValidFrame(it) && frameCodec.readCommandId(it) == cmd }
            }
        }
        writeFrame(data, timeoutMs.milliseconds).onFailure {
            reply.cancel()
            return@coroutineScope Result.failure(it)
        }
        reply.await()?.let { Result.success(it) }
            ?: Result.failure(TimeoutException("no reply to command 0x%02X within $timeoutMs ms".format(cmd)))
    }
}
