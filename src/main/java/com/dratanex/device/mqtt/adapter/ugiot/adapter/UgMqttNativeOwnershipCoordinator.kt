/*
 * Grants exclusive use of the native channel to one owner token at a time, as a lease that the
 * holder later releases. acquire either takes a free channel at once or queues a Waiter and
 * suspends. It wakes when release hands the lease to the first still-queued waiter, or when the
 * terminal signal completes first. All queue and owner state is guarded by lock, while deferreds
 * are completed and stale leases released after leaving it. reserveRetirement marks an owner
 * retired and drops its queued waiter, so acquire refuses that owner and release skips it.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.util.ArrayDeque
import java.util.HashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong

/** 原生通道只有一个事务或原生调用发起者，原生通道排他等待者严格 FIFO。 */
internal class UgMqttNativeOwnershipCoordinator {

    /**
     * CANCELLED_AFTER_GRANT marks a waiter that was handed a lease after its acquire gave up, so
     * that lease must be handed back.
     */
    enum class WaiterState { QUEUED, GRANTED, CANCELLED, CANCELLED_AFTER_GRANT }

    class Waiter(
        val owner: UgMqttNativeOwnerToken,
        val grant: CompletableDeferred<UgMqttNativeOwnershipLease?>,
    ) {
        /**
         * state and lease are read and written only while holding lock.
         */
        var state: WaiterState = WaiterState.QUEUED
        var lease: UgMqttNativeOwnershipLease? = null
    }

    private val lock = Any()
    private var activeOwner: UgMqttNativeOwnerToken? = null
    private var activeLease: UgMqttNativeOwnershipLease? = null
    /**
     * waitingOwners keeps FIFO order and waitingByOwner lets reserveRetirement find an owner's
     * waiter; release, cancelWaiter and reserveRetirement remove entries from both.
     */
    private val waitingOwners = ArrayDeque<Waiter>()
    private val waitingByOwner = HashMap<UgMqttNativeOwnerToken, Waiter>()
    /**
     * Tokens start at 1 and grow by one per call.
     */
    private val ownerSequence = AtomicLong()

    fun newOwnerToken(): UgMqttNativeOwnerToken =
        UgMqttNativeOwnerToken(ownerSequence.incrementAndGet())

    /**
     * Repeat calls are harmless: a queued waiter leaves both collections, a granted one has its
     * lease released, and an already cancelled one returns before completing grant again.
     */
    private fun cancelWaiter(waiter: Waiter) {
        val staleLease = synchronized(lock) {
            when (waiter.state) {
                WaiterState.QUEUED -> {
                    waiter.state = WaiterState.CANCELLED
                    waitingOwners.remove(waiter)
                    waitingByOwner.remove(waiter.owner)
                    null
                }
                WaiterState.GRANTED -> {
                    waiter.state = WaiterState.CANCELLED_AFTER_GRANT
                    waiter.lease
                }
                WaiterState.CANCELLED,
                WaiterState.CANCELLED_AFTER_GRANT,
                -> return
            }
        }
        // Releasing the stale lease outside the lock passes the channel on to the next waiter;
        // completing grant afterwards has no effect if it already holds that lease.
        staleLease?.release()
        waiter.grant.complete(null)
    }

    /**
     * Returns null if the terminal signal completes before or during the wait, or if the owner is
     * already retired.
     */
    suspend fun acquire(
        owner: UgMqttNativeOwnerToken,
        terminalSignal: Deferred<Unit>,
    ): UgMqttNativeOwnershipLease? {
        if (terminalSignal.isCompleted) return null
        val grant = CompletableDeferred<UgMqttNativeOwnershipLease?>()
        val waiter = Waiter(owner, grant)
        var immediate: UgMqttNativeOwnershipLease? = null
        var terminalBeforeQueue = false
        synchronized(lock) {
            // The signal is checked again under the lock because it may complete after the check
            // above.
            if (terminalSignal.isCompleted || owner.isRetired) {
                terminalBeforeQueue = true
            } else if (activeOwner == null) {
                val lease = UgMqttNativeOwnershipLease(this, owner)
                activeOwner = owner
                activeLease = lease
                immediate = lease
            } else {
                waitingOwners.addLast(waiter)
                waitingByOwner[owner] = waiter
            }
        }
        if (terminalBeforeQueue) return null
        immediate?.let { lease ->
            if (terminalSignal.isCompleted) {
                lease.release()
                return null
            }
            return lease
        }
        return try {
            // Whichever of grant and terminalSignal completes first decides the result.
            val resolved = kotlinx.coroutines.selects.select<UgMqttNativeOwnershipLease?> {
                grant.onAwait { it }
                terminalSignal.onAwait {
                    // If release granted this waiter concurrently, cancelWaiter finds it GRANTED
                    // and hands that lease back.
                    cancelWaiter(waiter)
                    null
                }
            }
            // 授予与终止信号可能几乎同时完成；终止后拿到的授权立即交还。
            if (resolved != null && terminalSignal.isCompleted) {
                resolved.release()
                null
            } else {
                resolved
            }
        } catch (cancelled: CancellationException) {
            // On coroutine cancellation the waiter is withdrawn, or its granted lease released,
            // before rethrowing.
            cancelWaiter(waiter)
            throw cancelled
        }
    }

    internal fun release(lease: UgMqttNativeOwnershipLease) {
        val toGrant = ArrayList<Pair<CompletableDeferred<UgMqttNativeOwnershipLease?>, UgMqttNativeOwnershipLease?>>()
        synchronized(lock) {
            // Only the current lease counts, compared by identity; a stale lease is ignored here.
            if (activeOwner != lease.owner || activeLease !== lease) return
            activeOwner = null
            activeLease = null
            while (waitingOwners.isNotEmpty()) {
                val waiter = waitingOwners.removeFirst().also {
                    waitingByOwner.remove(it.owner)
                }
                // A waiter is skipped if it is no longer queued, its grant is already completed,
                // or its owner is retired; it is then marked cancelled and gets null.
                if (waiter.state != WaiterState.QUEUED ||
                    waiter.grant.isCompleted ||
                    waiter.owner.isRetired
                ) {
                    waiter.state = WaiterState.CANCELLED
                    toGrant += waiter.grant to null
                    continue
                }
                val granted = UgMqttNativeOwnershipLease(this, waiter.owner)
                waiter.lease = granted
                waiter.state = WaiterState.GRANTED
                activeOwner = waiter.owner
                activeLease = granted
                toGrant += waiter.grant to granted
                break
            }
        }
        // If a grant was already completed, complete returns false and the new lease is released
        // at once, so the channel moves to the next waiter.
        toGrant.forEach { (grant, lease) ->
            if (!grant.complete(lease)) lease?.release()
        }
    }

    /**
     * Returns false when markRetired returns false. It never revokes a lease the owner already
     * holds.
     */
    fun reserveRetirement(owner: UgMqttNativeOwnerToken): Boolean {
        val waiter = synchronized(lock) {
            if (!owner.markRetired()) return false
            // The owner's map entry is removed whatever its state, but only a QUEUED waiter is
            // cancelled and its grant completed with null.
            waitingByOwner.remove(owner)?.takeIf { it.state == WaiterState.QUEUED }?.also { queued ->
                queued.state = WaiterState.CANCELLED
                waitingOwners.remove(queued)
            }
        }
        waiter?.grant?.complete(null)
        return true
    }

    companion object {
        /**
         * Process-wide instance; separate instances do not exclude each other.
         */
        val shared: UgMqttNativeOwnershipCoordinator = UgMqttNativeOwnershipCoordinator()
    }
}
