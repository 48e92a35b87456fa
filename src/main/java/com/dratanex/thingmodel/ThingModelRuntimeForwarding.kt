package com.dratanex.thingmodel

/**
 * Suspends until the runtime's event flow completes or the calling coroutine is cancelled.
 */
internal suspend fun forwardEvents(runtime: ThingModelRuntime) {
    runtime.events.collect(RuntimeEventForwarder)
}
