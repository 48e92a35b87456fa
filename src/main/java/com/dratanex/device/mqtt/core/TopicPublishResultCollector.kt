/*
 * Forwards topic publish results to the manager, each copied with this adapter's key.
 */
package com.dratanex.device.mqtt.core

import kotlinx.coroutines.flow.FlowCollector

internal class TopicPublishResultCollector(
    private val isRetired: () -> Boolean,
    private val manager: MqttAppManager,
    private val adapterKey: String
) : FlowCollector<MqttTopicResult> {
    override suspend fun emit(result: MqttTopicResult) {
        // Nothing is emitted once isRetired reports true.
        if (!isRetired()) {
            manager._topicPublishResultFlow.emit(result.copy(adapterKey = adapterKey))
        }
    }
}
