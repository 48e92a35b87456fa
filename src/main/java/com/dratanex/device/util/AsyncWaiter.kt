package com.dratanex.device.util

import kotlinx.coroutines.Deferred

/** Waits for the result that [result] will hold. */
class AsyncWaiter<T>(private val result: Deferred<T>) {
    suspend fun await(): T = result.await()
}
