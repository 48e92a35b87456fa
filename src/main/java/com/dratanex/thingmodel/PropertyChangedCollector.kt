/*
 * Re-publishes each collected value on the runtime's mutableEvents as a
 * ThingModelRuntimePropertyChangedEvent tagged with the runtime's deviceId.
 */
package com.dratanex.thingmodel

import kotlinx.coroutines.flow.FlowCollector
import devicedata.state.DeviceDataStateChangedEvent

internal class PropertyChangedCollector<T>(
    private val runtime: ThingDeviceRuntime,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // T is not checked, so a value that is not a DeviceDataStateChangedEvent throws
        // ClassCastException here.
        val dataStateEvent = value as DeviceDataStateChangedEvent
        runtime.mutableEvents.emit(
            ThingModelRuntimePropertyChangedEvent(
                deviceId = runtime.deviceId,
                event = dataStateEvent,
            )
        )
    }
}
