/*
 * Reads one frame from the server's frame flow, bounded by a timeout, and wraps the outcome in a
 * Result.
 */
package com.dratanex.care.domain.channel.ble

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/** 带超时的 BLE 读取实现。 */
internal class BleDeviceDataReceiver(
    private val device: AbstractBleCmdServer,
) : BleReader {
    override suspend fun read(
        timeoutMs: Long,
        predicate: (ByteArray) -> Boolean,
    ): Result<ByteArray> =
        withTimeoutOrNull(timeoutMs) {
            // Only the first frame that passes the predicate is returned; earlier frames that fail
            // it are skipped.
            try {
                Result.success(
                    device.frameFlow
                        .filter { predicate(it) }
                        .first()
                )
            } catch (e: Exception) {
                // Errors thrown by the flow or the predicate become a failed Result instead of
                // propagating.
                Result.failure(e)
            }
        } ?: Result.failure(Exception("读取超时或失败"))
}
