/*
 * Drives the adapter's topic-publish-result flow into the manager via a collector that stamps the
 * adapter key and skips retired emissions.
 */
package com.dratanex.device.mqtt.core

/**
 * 转发主题发布结果
 */
internal class TopicPublishResultForwarder(
    private val adapter: MqttSdkAdapter,
    private val isRetired: () -> Boolean,
    private val manager: MqttAppManager,
    private val adapterKey: String
) {

    /**
     * Runs until the flow ends or is cancelled, holding the calling coroutine throughout.
     */
    suspend fun forward() {
        adapter.topicPublishResultFlow.collect(
            TopicPublishResultCollector(
                isRetired = isRetired,
                manager = manager,
                adapterKey = adapterKey
            )
        )
    }
}
