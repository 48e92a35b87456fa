/*
 * Turns each connection state into an event tagged with the adapter key and version, and emits it
 * on the manager's shared adapter event flow.
 */
package com.dratanex.device.mqtt.core

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionStateEmitter(
    private val isRetired: Function0<Boolean>,
    private val manager: MqttAppManager,
    private val adapterKey: String,
    private val adapterVersion: Int
) : FlowCollector<MqttConnectionState> {
    override suspend fun emit(value: MqttConnectionState) {
        // Checked on every value, so any state that arrives once isRetired returns true is
        // dropped.
        if (isRetired()) return
        manager._adapterConnectionEventFlow.emit(
            MqttAdapterConnectionEvent(
                adapterKey = adapterKey,
                adapterVersion = adapterVersion,
                state = value
            )
        )
    }
}
