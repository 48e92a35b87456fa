/*
 * Waits on the deferred and wraps its value in a successful Result; an exceptional completion
 * throws from await instead.
 */
package com.dratanex.device.util

import kotlinx.coroutines.CompletableDeferred

private class CommandResponseHandlerSendAndWait2(
    private val completion: CompletableDeferred<Any?>
) {
    suspend fun run(): Result<Any?> {
        val res = completion.await()
        return Result.success(res)
    }
}
