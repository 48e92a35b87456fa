/*
 * Suspends collecting a runtime's events, each re-emitted by RuntimeEventForwarder on the registry
 * flow.
 */
package com.dratanex.thingmodel

internal suspend fun forwardEvents(runtime: ThingDeviceRuntime) {
    runtime.events.collect(RuntimeEventForwarder)
}
