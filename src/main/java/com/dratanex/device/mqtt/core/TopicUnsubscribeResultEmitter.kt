/*
 * Re-emits each unsubscribe result with this emitter's adapterKey; it shares MqttTopicResult with
 * subscribes and is told apart only by its target flow.
 */
package com.dratanex.device.mqtt.core

import kotlinx.coroutines.flow.FlowCollector

internal class TopicUnsubscribeResultEmitter(
    private val isRetired: Function0<Boolean>,
    private val manager: MqttAppManager,
    private val adapterKey: String
) : FlowCollector<MqttTopicResult> {
    override suspend fun emit(value: MqttTopicResult) {
        if (isRetired()) return
        manager._topicUnsubscribeResultFlow.emit(value.copy(adapterKey = adapterKey))
    }
}
