/*
 * Awaits the owner's value and wraps it in a successful Result.
 */
package com.dratanex.device.util

private class AsyncWaiterWaitForResult2(private val owner: AsyncWaiter<Any?>) {
    suspend fun run(): Result<Any?> {
        return Result.success(owner.await())
    }
}
