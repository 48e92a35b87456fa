/*
 * Puts a timeout on the callback-based property write and rethrows ordinary cancellation, so
 * cancelling the caller still propagates instead of being caught by runCatching.
 */
package com.dratanex.care.repo.device.datasource

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

// Bridges the callback-based property write; errors and timeouts end up in a failed Result.
suspend fun RTCXDevicePropertiesDataSource.setDevicePropertyWithTimeout(
    timeout: Long,
    iotId: String,
    properties: Map<String, Any?>
) = runCatching {
    // The timeout is in milliseconds, so 5000 fails after five seconds with no reply.
    withTimeout(timeout) {
        // On timeout the continuation is cancelled, so PropertySetCallback ignores any reply that
        // arrives later.
        suspendCancellableCoroutine { continuation ->
            deviceConnectManager.setDeviceProperties(
                iotId,
                properties,
                PropertySetCallback(continuation)
            )
        }
    }
}.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
