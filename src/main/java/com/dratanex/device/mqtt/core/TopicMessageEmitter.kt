/*
 * Re-emits each topic message on the manager's message flow with adapterKey set to this emitter's
 * key, dropping it once isRetired returns true.
 */
package com.dratanex.device.mqtt.core

import kotlinx.coroutines.flow.FlowCollector

internal class TopicMessageEmitter(
    private val isRetired: Function0<Boolean>,
    private val manager: MqttAppManager,
    private val adapterKey: String
) : FlowCollector<MqttTopicMessage> {
    override suspend fun emit(value: MqttTopicMessage) {
        if (isRetired()) return
        manager._topicMessageFlow.emit(value.copy(adapterKey = adapterKey))
    }
}
