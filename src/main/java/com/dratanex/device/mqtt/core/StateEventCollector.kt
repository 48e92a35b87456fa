/*
 * Pipes the adapter's state events to the manager through a StateEventEmitter until that flow
 * completes or the caller is cancelled.
 */
package com.dratanex.device.mqtt.core

internal suspend fun collectStateEvents(
    adapter: MqttSdkAdapter,
    isRetired: Function0<Boolean>,
    manager: MqttAppManager,
    adapterKey: String
) {
    adapter.stateEventFlow.collect(
        StateEventEmitter(
            isRetired = isRetired,
            manager = manager,
            adapterKey = adapterKey
        )
    )
}
