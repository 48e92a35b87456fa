package com.dratanex.care.repo.device.powerbank

/** One power bank's link as a [BleDeviceSessionManager] keeps it: connect, state, release. */
interface PowerBankDeviceSession {
    suspend fun connect(forceReconnect: Boolean, needFetchData: Boolean, onSuccess: () -> Unit, onFailure: (Throwable) -> Unit)

    fun isConnected(): Boolean

    suspend fun isAlreadyConnected(): Boolean

    fun releaseConnection()

    suspend fun dispose()

    suspend fun verifyConnectionAfterTimeout()
}
