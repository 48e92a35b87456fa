package com.dratanex.care.domain.device.thing.impl

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class LoadingCounter {
    private var loadingCount = 0
    private val mutex = Mutex()

    private suspend fun increment() {
        mutex.withLock {
            loadingCount++
        }
    }

    suspend fun <T> runInLoading(
        block: suspend () -> T
    ): T {
        increment()
        try {
            return block()
        } finally {
            // Runs in finally so a throwing or cancelled block still lowers the count.
            decrement()
        }
    }

    private suspend fun decrement() =
        mutex.withLock {
            loadingCount--
        }

    /**
     * True while any runInLoading call is still in progress.
     */
    val isLoading get() = loadingCount > 0
}
