/*
 * Re-emits each adapter state event on the manager's shared flow with adapterKey set to this
 * emitter's key, skipping values while isRetired returns true.
 */
package com.dratanex.device.mqtt.core

import kotlinx.coroutines.flow.FlowCollector

internal class StateEventEmitter(
    private val isRetired: Function0<Boolean>,
    private val manager: MqttAppManager,
    private val adapterKey: String
) : FlowCollector<MqttStateEvent> {
    override suspend fun emit(value: MqttStateEvent) {
        if (isRetired()) return
        manager._stateEventFlow.emit(value.copy(adapterKey = adapterKey))
    }
}
