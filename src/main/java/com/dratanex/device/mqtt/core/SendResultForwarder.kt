/*
 * Feeds the adapter's send-result flow into a collector that tags each result and forwards it to
 * the manager.
 */
package com.dratanex.device.mqtt.core

/**
 * 发送结果
 */
internal class SendResultForwarder(
    private val adapter: MqttSdkAdapter,
    private val isRetired: () -> Boolean,
    private val manager: MqttAppManager,
    private val adapterKey: String
) {

    /**
     * Returns only when the flow ends or collection is cancelled.
     */
    suspend fun forward() {
        adapter.sendResultFlow.collect(
            SendResultCollector(
                isRetired = isRetired,
                manager = manager,
                adapterKey = adapterKey
            )
        )
    }
}
