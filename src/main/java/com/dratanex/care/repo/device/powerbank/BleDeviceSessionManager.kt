/*
 * Tracks one session per device MAC in a StateFlow map, so observers receive a new immutable map
 * on each add or remove. Writes to the map happen under sessionsLock, while reads use the current
 * value without locking. Connect calls go through getOrCreateSession, which gives each new session
 * a callback that disposes it by key. Removal always happens inside the lock, but a session's
 * dispose runs only after the lock is released: inline in disposeDevice and on managerScope in
 * clear. Subclasses supply createSession and may hook into clear while the lock is held.
 */
package com.dratanex.care.repo.device.powerbank

import formatting.BytesFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.AppLogger
import org.koin.core.component.KoinComponent

/**
 * Keeps one session per device MAC: created on demand by [createSession], disposed on request, on
 * a failed authentication, or all at once by [clear] when the signed-in session ends.
 */
abstract class BleDeviceSessionManager<S : PowerBankDeviceSession>(private val TAG: String) : KoinComponent {
    /**
     * The SupervisorJob keeps a failing launched dispose from cancelling the scope or any other
     * job launched on it.
     */
    protected val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Guards each read-modify-write of the sessions map; without it, two concurrent
     * getOrCreateSession calls for one MAC could each create a session.
     */
    protected val sessionsLock = Any()
    private val sessions = MutableStateFlow<Map<String, S>>(emptyMap())
    val sessionsFlow: StateFlow<Map<String, S>> = sessions.asStateFlow()

    protected abstract fun createSession(deviceKey: String, onAuthFailed: suspend (String) -> Unit): S

    /**
     * Lock-free read, so it may return a map that a concurrent write is just about to replace.
     */
    open fun getSession(deviceMac: String): S? = sessions.value[deviceMac]

    /**
     * The check and the create share one locked block, so a MAC gets at most one session; the
     * callback disposes whatever key the session reports when authentication fails.
     */
    open fun getOrCreateSession(deviceMac: String): S = synchronized(sessionsLock) {
        sessions.value[deviceMac] ?: createSession(deviceMac) { key -> disposeDevice(key) }
            .also { sessions.value = sessions.value + (deviceMac to it) }
    }

    /**
     * Returns false when no session exists for the MAC.
     */
    open fun isConnected(deviceMac: String): Boolean = getSession(deviceMac)?.isConnected() == true

    open suspend fun checkConnected(deviceMac: String): Boolean = getSession(deviceMac)?.isAlreadyConnected() == true

    open suspend fun verifyConnectionAfterTimeout(deviceMac: String) {
        getSession(deviceMac)?.verifyConnectionAfterTimeout()
    }

    open suspend fun connect(
        newDeviceMac: String,
        forceReconnect: Boolean,
        autoPostConnectFetch: Boolean,
        onSuccess: () -> Unit,
        onFailure: (Throwable) -> Unit,
    ) = getOrCreateSession(newDeviceMac).connect(forceReconnect, autoPostConnectFetch, onSuccess, onFailure)

    /** Drops the device's session and closes its link. */
    open suspend fun disposeDevice(deviceMac: String) {
        // The session is detached under the lock, but its suspend dispose runs outside it, since a
        // suspend call cannot run inside synchronized. A second call for the same MAC finds
        // nothing and only logs.
        val session = synchronized(sessionsLock) {
            sessions.value[deviceMac]?.also { sessions.value = sessions.value - deviceMac }
        }
        AppLogger.info(TAG, "disposeDevice: ${maskDeviceKey(deviceMac)}, had session=${session != null}")
        session?.dispose()
    }

    /** [disposeDevice] from a caller that cannot wait. */
    fun disconnect(deviceMac: String) {
        managerScope.launch { disposeDevice(deviceMac) }
    }

    /** Disposes every session (the signed-in session is over). */
    fun clear() {
        val all = synchronized(sessionsLock) {
            onBeforeClearLocked()
            sessions.value.values.also {
                sessions.value = emptyMap()
                onAfterClearLocked()
            }
        }
        // The map is already empty here, so a getOrCreateSession call made right after clear
        // creates a fresh session while the old ones may still be disposing.
        managerScope.launch { all.forEach { it.dispose() } }
    }

    protected open fun onBeforeClearLocked() {}

    protected open fun onAfterClearLocked() {}

    protected fun maskDeviceKey(deviceKey: String): String = BytesFormatter.mask(deviceKey)

    /**
     * Logs the message, then returns a failure that carries it as an IllegalArgumentException.
     */
    protected fun <T> Result.Companion.logError(msg: String, tag: String): Result<T> {
        AppLogger.error(tag, msg)
        return failure(IllegalArgumentException(msg))
    }
}
