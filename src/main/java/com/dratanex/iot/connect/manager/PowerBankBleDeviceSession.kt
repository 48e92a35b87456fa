package com.dratanex.iot.connect.manager

import com.dratanex.care.domain.model.ExceptionHistoryResult
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

class PowerBankBleDeviceSession {
    private var commandService: PowerBankCommandService? = null

    // Falls back to an empty result when no command service is available or it returns nothing
    suspend fun fetchAllExceptionHistory(): ExceptionHistoryResult = commandService?.fetchAllExceptionHistory {
        jobInterrupted()
    } ?: ExceptionHistoryResult(emptyList(), 0, emptyList(), 0)

    // Waits until the connection flow reports disconnected, then releases the connection resources
    private suspend fun performConnectDisconnectWatch() {
        // Suspends until the first false value; if the flow ends without one, first() throws and
        // the release never runs.
        dataState.filter { !it }.first()
        Log.info("PowerBankSession", "device[${deviceTag()}] disconnected, release connection resource")
        releaseConnection()
    }
    
    /**
     * Must be assigned before the watch starts, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataState: kotlinx.coroutines.flow.Flow<Boolean>
}
