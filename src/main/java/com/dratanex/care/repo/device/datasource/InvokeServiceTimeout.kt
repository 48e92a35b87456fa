/*
 * Calls a device service and suspends until its callback answers or the timeout (milliseconds)
 * expires. ServiceInvokeCallback resumes the coroutine. A timeout or callback error comes back as
 * Result.failure, while outside cancellation is rethrown.
 */
package com.dratanex.care.repo.device.datasource

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

internal class InvokeServiceTimeout(
    private val timeout: Long,
    private val source: RTCXDevicePropertiesDataSource,
    private val iotId: String,
    private val service: String,
    private val parameters: Map<String, Any>
) {

    suspend operator fun invoke(): Result<Any?> {
        return try {
            val result = withTimeout(timeout) {
                suspendCancellableCoroutine { continuation ->
                    source.deviceConnectManager.invokeDeviceService(
                        iotId,
                        service,
                        parameters,
                        ServiceInvokeCallback(continuation)
                    )
                    // Nothing is cleaned up on cancellation, and a callback that arrives later is
                    // dropped by ServiceInvokeCallback's isActive check.
                    continuation.invokeOnCancellation(CancellationNoOpHandler)
                }
            }
            Result.success(result)
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}
