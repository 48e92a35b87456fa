/*
 * Relays one adapter's received messages into the manager's shared flow, tagged with its adapter
 * key.
 */
package com.dratanex.device.mqtt.core

import kotlinx.coroutines.flow.FlowCollector

/**
 *  消息接收
 */
internal class ReceiveMessageCollector(
    private val isRetired: () -> Boolean,
    private val manager: MqttAppManager,
    private val adapterKey: String
) : FlowCollector<MqttReceiveMessage> {
    override suspend fun emit(message: MqttReceiveMessage) {
        // Checked for each message, so messages arriving after retirement are silently dropped.
        if (!isRetired()) {
            manager._receiveMessageFlow.emit(message.copy(adapterKey = adapterKey))
        }
    }
}
