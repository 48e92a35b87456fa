/*
 * Contract for a device link: a connection check, plus a suspending wait bounded by a timeout that
 * reports its outcome as a Result.
 */
package com.dratanex.care.domain.repo

import kotlin.time.Duration

interface DeviceLinkRepository : DisposableRepository {
    fun isConnected(): Boolean
    suspend fun waitForConnected(timeout: Duration): Result<Unit>
}
