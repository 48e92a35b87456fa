package com.dratanex.thingmodel

import kotlinx.coroutines.flow.FlowCollector

// Re-emits each runtime's property change on the registry's shared flow.
internal object RuntimeEventForwarder : FlowCollector<ThingModelRuntimePropertyChangedEvent> {
    /**
     * Collect calls this once per event in sequence, so each runtime's events keep their order.
     */
    override suspend fun emit(event: ThingModelRuntimePropertyChangedEvent) {
        ThingModelRuntimeRegistry.mutableEvents.emit(event)
    }
}
