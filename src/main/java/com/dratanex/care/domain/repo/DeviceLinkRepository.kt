package com.dratanex.care.domain.repo

interface DeviceLinkRepository : DisposableRepository {
    val isConnected: Boolean
    /**
     * Suspending, so callable only from a coroutine or another suspend function.
     */
    suspend fun waitForConnected(timeoutMs: Long): Boolean
}
