/*
 * Pipes the adapter's topic messages to the manager through a TopicMessageEmitter until that flow
 * completes or the caller is cancelled.
 */
package com.dratanex.device.mqtt.core

internal suspend fun collectTopicMessages(
    adapter: MqttSdkAdapter,
    isRetired: Function0<Boolean>,
    manager: MqttAppManager,
    adapterKey: String
) {
    adapter.topicMessageFlow.collect(
        TopicMessageEmitter(
            isRetired = isRetired,
            manager = manager,
            adapterKey = adapterKey
        )
    )
}
