/*
 * Pipes the adapter's connection states to the manager through a ConnectionStateEmitter,
 * suspending until that flow completes or the calling coroutine is cancelled.
 */
package com.dratanex.device.mqtt.core

internal suspend fun collectConnectionState(
    adapter: MqttSdkAdapter,
    isRetired: Function0<Boolean>,
    manager: MqttAppManager,
    adapterKey: String,
    adapterVersion: Int
) {
    adapter.connectionState.collect(
        ConnectionStateEmitter(
            isRetired = isRetired,
            manager = manager,
            adapterKey = adapterKey,
            adapterVersion = adapterVersion
        )
    )
}
