/*
 * Completes a suspended property write from its success-and-message callback, turning a false flag
 * into an exception that carries the message.
 */
package com.dratanex.care.repo.device.datasource

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class PropertySetCallback(
    private val continuation: CancellableContinuation<Unit>
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        if (!success) {
            // Callbacks that arrive after cancellation are ignored.
            continuation.takeIf { it.isActive }?.resumeWithException(
                Exception(message)
            )
        } else {
            continuation.takeIf { it.isActive }?.resume(Unit)
        }
    }
}
