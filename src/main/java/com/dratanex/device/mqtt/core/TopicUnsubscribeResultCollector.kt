/*
 * Pipes unsubscribe results from the adapter to the manager through a
 * TopicUnsubscribeResultEmitter until that flow completes or the caller is cancelled.
 */
package com.dratanex.device.mqtt.core

internal suspend fun collectTopicUnsubscribeResults(
    adapter: MqttSdkAdapter,
    isRetired: Function0<Boolean>,
    manager: MqttAppManager,
    adapterKey: String
) {
    adapter.topicUnsubscribeResultFlow.collect(
        TopicUnsubscribeResultEmitter(
            isRetired = isRetired,
            manager = manager,
            adapterKey = adapterKey
        )
    )
}
