/*
 * Completion handler that ignores its cause, for cancellation that needs no cleanup.
 */
package com.dratanex.care.repo.device.datasource

internal object CancellationNoOpHandler : (Throwable?) -> Unit {

    override operator fun invoke(cause: Throwable?) {}
}
