/*
 * Pipes the adapter's received-message flow into the manager through a collector that tags each
 * message and checks retirement.
 */
package com.dratanex.device.mqtt.core

/**
 * 转发接收到的消息
 */
internal class ReceiveMessageForwarder(
    private val adapter: MqttSdkAdapter,
    private val isRetired: () -> Boolean,
    private val manager: MqttAppManager,
    private val adapterKey: String
) {

    /**
     * Suspends until that flow completes or the calling coroutine is cancelled.
     */
    suspend fun forward() {
        adapter.receiveMessageFlow.collect(
            ReceiveMessageCollector(
                isRetired = isRetired,
                manager = manager,
                adapterKey = adapterKey
            )
        )
    }
}
