/*
 * Keeps a copy-on-write list of listeners for each event name, and emit() walks that list in
 * insertion order on the caller's thread. A one-shot listener is acted on only by whoever removes
 * it from its list first, emit() or its timer task, so the callback or its timeout task runs at
 * most once, never both. Timeouts run on one daemon thread shared by every emitter.
 */
package com.ixleto.iot.appsdk.libcommon.dispatch

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Named events with listeners. Listeners run on the emitting thread. A listener added with [once]
 * is removed before it runs; given an [EventTimeoutTask], the task runs instead when no emit comes
 * within its timeout.
 */
open class EventEmitter(private val mode: EmitInThreadModeEnum = EmitInThreadModeEnum.OriginThread) {

    enum class EmitInThreadModeEnum {
        OriginThread
    }

    fun interface EventCallback {
        fun onEvent(vararg args: Any?)
    }

    interface EventTimeoutTask {
        /** Milliseconds. */
        val timeout: Long
        fun runTask()
    }

    /**
     * There is no equals override, so list removal matches this exact object, and the same
     * callback added twice makes two listeners.
     */
    private class Listener(val callback: EventCallback, val once: Boolean) {
        var timeoutFuture: ScheduledFuture<*>? = null
    }

    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<Listener>>()

    fun on(event: String, callback: EventCallback) {
        listeners.getOrPut(event) { CopyOnWriteArrayList() }.add(Listener(callback, false))
    }

    fun once(event: String, callback: EventCallback, timeoutTask: EventTimeoutTask? = null) {
        val listener = Listener(callback, true)
        listeners.getOrPut(event) { CopyOnWriteArrayList() }.add(listener)
        if (timeoutTask != null) {
            // The listener is already listed before this future exists, so an emit in between can
            // take it; the remove check then stops the timeout task from also running.
            listener.timeoutFuture = timer.schedule({
                if (listeners[event]?.remove(listener) == true) {
                    timeoutTask.runTask()
                }
            }, timeoutTask.timeout, TimeUnit.MILLISECONDS)
        }
    }

    /** Removes every listener of every event. */
    fun off() {
        listeners.values.forEach { list -> list.forEach { it.timeoutFuture?.cancel(false) } }
        listeners.clear()
    }

    fun off(event: String) {
        listeners.remove(event)?.forEach { it.timeoutFuture?.cancel(false) }
    }

    fun off(event: String, callback: EventCallback) {
        val list = listeners[event] ?: return
        // Matches by reference, so the caller must pass the same callback instance it registered.
        // Every such listener goes, once or not.
        list.filter { it.callback === callback }.forEach {
            it.timeoutFuture?.cancel(false)
            list.remove(it)
        }
    }

    fun removeAllListeners(event: String? = null) = if (event == null) off() else off(event)

    /** True when at least one listener took the event. */
    fun emit(event: String, vararg args: Any?): Boolean {
        val list = listeners[event] ?: return false
        var handled = false
        for (listener in list) {
            if (listener.once) {
                // Iteration works on a snapshot, so a listener added during this emit waits for
                // the next one. A false remove means the timer or another emit already took it.
                if (!list.remove(listener)) continue
                listener.timeoutFuture?.cancel(false)
            }
            handled = true
            listener.callback.onEvent(*args)
        }
        return handled
    }

    fun has(event: String): Boolean = !listeners[event].isNullOrEmpty()

    fun has(event: String, callback: EventCallback): Boolean =
        listeners[event]?.any { it.callback === callback } == true

    /**
     * Lists emptied by removal stay in the map, so names with no listener left are filtered out
     * here, as has() does with isNullOrEmpty.
     */
    fun getAllEventNames(): Set<String> = listeners.filterValues { it.isNotEmpty() }.keys

    companion object {
        private val timer = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "EventEmitter-timeout").apply { isDaemon = true }
        }
    }
}
