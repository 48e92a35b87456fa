/*
 * Pipes subscribe results from the adapter to the manager through a TopicSubscribeResultEmitter
 * until that flow completes or the caller is cancelled.
 */
package com.dratanex.device.mqtt.core

internal suspend fun collectTopicSubscribeResults(
    adapter: MqttSdkAdapter,
    isRetired: Function0<Boolean>,
    manager: MqttAppManager,
    adapterKey: String
) {
    adapter.topicSubscribeResultFlow.collect(
        TopicSubscribeResultEmitter(
            isRetired = isRetired,
            manager = manager,
            adapterKey = adapterKey
        )
    )
}
