/*
 * Turns the service callback into a coroutine resumption: success with a non-null result resumes
 * with that result, and every other case resumes with an Exception carrying the message.
 */
package com.dratanex.care.repo.device.datasource

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class ServiceInvokeCallback(
    private val continuation: CancellableContinuation<Any?>
) : (Boolean, Any?, String?) -> Unit {

    override operator fun invoke(success: Boolean, result: Any?, message: String?) {
        if (success && result != null) {
            // isActive is false once the coroutine has timed out, been cancelled or been resumed,
            // so a late callback is ignored.
            if (continuation.isActive) continuation.resume(result)
        } else {
            if (continuation.isActive) {
                continuation.resumeWithException(Exception(message))
            }
        }
    }
}
