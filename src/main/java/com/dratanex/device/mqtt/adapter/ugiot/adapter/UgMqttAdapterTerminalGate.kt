/*
 * Guards adapter operations against a one-way shutdown. runIfActive and runIfActiveSuspend count
 * callers in and out under stateLock, and they refuse new work once closeOnce sets the terminal
 * flag. closeOnce then launches cleanup on cleanupScope, which starts only after the in-flight
 * count reaches zero; awaitCleanup returns that cleanup's result. commitIfActive instead runs its
 * action while holding the lock, so closeOnce cannot mark the gate terminal partway through it.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class UgMqttAdapterTerminalGate(
    private val cleanupScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) {
    private val terminal = AtomicBoolean(false)
    private val terminalSignalDeferred = CompletableDeferred<Unit>()
    private val cleanupResult = CompletableDeferred<Result<Unit>>()
    private val stateLock = Any()
    private var activeOperations = 0
    /**
     * Completes once the gate is terminal and activeOperations is zero; cleanup awaits it.
     */
    private var drainSignal = CompletableDeferred<Unit>()

    val isTerminal: Boolean
        get() = terminal.get()

    val terminalSignal: Deferred<Unit>
        get() = terminalSignalDeferred

    fun <T> commitIfActive(
        onTerminal: () -> T,
        action: () -> T,
    ): T {
        // Because the action runs inside stateLock, closeOnce blocks until it returns, so a slow
        // action delays shutdown.
        synchronized(stateLock) {
            return if (terminal.get()) onTerminal() else action()
        }
    }

    fun <T> runIfActive(
        onTerminal: () -> T,
        action: () -> T,
    ): T {
        // A refused caller never increments the counter, so it cannot hold up the drain.
        if (!enter()) {
            return onTerminal()
        }
        return try {
            action()
        } finally {
            leave()
        }
    }

    suspend fun <T> runIfActiveSuspend(
        onTerminal: () -> T,
        action: suspend () -> T,
    ): T {
        if (!enter()) {
            return onTerminal()
        }
        return try {
            action()
        } finally {
            leave()
        }
    }

    /**
     * Only the first call does any work, and later calls return success at once. The returned
     * success does not mean cleanup has run; awaitCleanup reports that.
     */
    fun closeOnce(
        cleanup: () -> Result<Unit>,
        onTerminal: () -> Unit = {},
        onTerminalFailure: (Throwable) -> Unit = { _ -> },
        onCleanupComplete: (Result<Unit>) -> Unit = { },
    ): Result<Unit> {
        val drained: CompletableDeferred<Unit>
        synchronized(stateLock) {
            if (!terminal.compareAndSet(false, true)) {
                return Result.success(Unit)
            }
            terminalSignalDeferred.complete(Unit)
            // An error from onTerminal goes to onTerminalFailure, and any error thrown from that
            // handler is dropped, so the drain and cleanup still go ahead.
            try {
                onTerminal()
            } catch (throwable: Throwable) {
                try {
                    onTerminalFailure(throwable)
                } catch (_: Throwable) {
                }
            }
            drained = drainSignal
            // Example: with two operations in flight the count is 2 here, so cleanup waits until
            // both leave calls bring it to 0.
            if (activeOperations == 0) {
                drained.complete(Unit)
            }
        }
        // Cleanup waits until every operation still in flight has left the gate.
        cleanupScope.launch {
            // A throw from the await or from cleanup becomes a failed Result instead of escaping
            // the coroutine.
            val result = try {
                drained.await()
                cleanup()
            } catch (throwable: Throwable) {
                Result.failure(throwable)
            }
            cleanupResult.complete(result)
            onCleanupComplete(result)
            // Cancelling ends the scope after its single cleanup; a caller-supplied scope is
            // cancelled as well.
            cleanupScope.cancel()
        }
        return Result.success(Unit)
    }

    private fun enter(): Boolean {
        synchronized(stateLock) {
            if (terminal.get()) {
                return false
            }
            activeOperations += 1
            return true
        }
    }

    private fun leave() {
        synchronized(stateLock) {
            activeOperations -= 1
            // Only the last caller to leave after close completes the signal; before close,
            // reaching zero does nothing.
            if (terminal.get() && activeOperations == 0 && !drainSignal.isCompleted) {
                drainSignal.complete(Unit)
            }
        }
    }

    /**
     * Suspends until the cleanup that closeOnce launched has finished; it never returns if
     * closeOnce is not called.
     */
    internal suspend fun awaitCleanup(): Result<Unit> {
        return cleanupResult.await()
    }
}
