package com.dratanex.care.domain.device.thing.impl

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LoadingCounter {
    private var loadingCount = 0
    private val mutex = Mutex()
    private val loadingState = MutableStateFlow(false)

    /** True while any runInLoading call is still in progress, as a flow. */
    val loading = loadingState.asStateFlow()

    /**
     * The flag is only written when it changes, so collectors of loading are not sent a repeated
     * true.
     */
    private suspend fun increment() = mutex.withLock {
        loadingCount++
        if (!loadingState.value) {
            loadingState.value = true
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

    private suspend fun decrement() = mutex.withLock {
        // Clamped at zero, so an extra decrement cannot leave the count negative and keep
        // loading stuck after later work.
        loadingCount = (loadingCount - 1).coerceAtLeast(0)
        if (loadingCount == 0 && loadingState.value) {
            loadingState.value = false
        }
    }

    /**
     * True while any runInLoading call is still in progress.
     */
    val isLoading get() = loadingCount > 0
}
