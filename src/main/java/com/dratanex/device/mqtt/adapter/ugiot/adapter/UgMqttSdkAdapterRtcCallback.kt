/*
 * Forwards RTC-channel SDK callbacks into the adapter's topic flows and its shared send-result and
 * receive flows, each inside runCallback. Subscribe results are first offered to the relation
 * subscription coordinator. Whatever the coordinator does not consume, together with unsubscribe
 * and publish results, is matched with the request context removed by requestId. RTC connection
 * status is only mapped and logged, and the adapter's connection state is not changed here.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import com.dratanex.device.mqtt.core.MqttReceiveMessage
import com.dratanex.device.mqtt.core.MqttSendResult
import com.dratanex.device.mqtt.core.MqttTopicMessage
import com.dratanex.device.mqtt.core.MqttTopicResult
import com.dratanex.ugmqtt.app.UgMqttRtcCallback

/**
 * Passes RTC-channel SDK callbacks into the adapter's flows. A result with no stored request
 * context falls back to channel "dratanex.rtc" and a default type for its operation.
 */
class UgMqttSdkAdapterRtcCallback(private val adapter: UgMqttSdkAdapter) : UgMqttRtcCallback() {
    override fun onConnectStatus(status: Int, code: Int) {
        adapter.runCallback {
            // The mapped state is used only to name the state in the log line.
            val state = adapter.mapConnectionState(status, code)
            adapter.logger.i(
                "UgMqttSdkAdapter",
                "mqtt-safe-diagnostic: event=connection_state channel=rtc status=$status code=$code diagnostic=${state::class.java.simpleName} pendingRequests=${adapter.requestContexts.size}"
            )
        }
    }

    override fun onRtcMessage(topic: String?, payload: String?, payloadBytes: ByteArray?) {
        adapter.runCallback {
            // Messages without a topic are dropped; payload and payloadBytes pass through as
            // given, even if both are null.
            if (topic == null) return@runCallback
            // The same message is emitted twice, once as a topic message and once as a generic
            // receive message typed "mqtt.topic.message".
            adapter._topicMessageFlow.tryEmit(
                MqttTopicMessage(
                    topic = topic,
                    payload = payload,
                    payloadBytes = payloadBytes,
                    channelType = "dratanex.rtc"
                )
            )
            adapter._receiveMessageFlow.tryEmit(
                MqttReceiveMessage(
                    type = "mqtt.topic.message",
                    topic = topic,
                    payload = payload,
                    payloadBytes = payloadBytes,
                    channelType = "dratanex.rtc"
                )
            )
        }
    }

    override fun onRtcSubscribeResult(requestId: Int, code: Int, topic: String?) {
        adapter.runCallback {
            // Results of relation subscriptions are handled by the coordinator.
            if (adapter.relationSubscriptionCoordinator?.consumeSubscribeResult(requestId, code, topic) == true) {
                return@runCallback
            }
            // Removing the context means a repeated result for the same requestId falls back to
            // the defaults.
            val context = adapter.requestContexts.remove(requestId)
            val channelType = context?.channelType ?: "dratanex.rtc"
            adapter._topicSubscribeResultFlow.tryEmit(
                MqttTopicResult(
                    requestId = requestId,
                    code = code,
                    topic = topic,
                    channelType = channelType
                )
            )
            // Example: requestId 7, code 0 and no stored context give a send result of type
            // "mqtt.topic.subscribe" on channel "dratanex.rtc".
            adapter._sendResultFlow.tryEmit(
                MqttSendResult(
                    requestId = requestId,
                    type = context?.type ?: "mqtt.topic.subscribe",
                    code = code,
                    topic = topic,
                    channelType = channelType
                )
            )
        }
    }

    override fun onRtcUnsubscribeResult(requestId: Int, code: Int, topic: String?) {
        adapter.runCallback {
            // Unlike subscribe results, unsubscribe results are never offered to the relation
            // coordinator.
            val context = adapter.requestContexts.remove(requestId)
            val channelType = context?.channelType ?: "dratanex.rtc"
            adapter._topicUnsubscribeResultFlow.tryEmit(
                MqttTopicResult(
                    requestId = requestId,
                    code = code,
                    topic = topic,
                    channelType = channelType
                )
            )
            adapter._sendResultFlow.tryEmit(
                MqttSendResult(
                    requestId = requestId,
                    type = context?.type ?: "mqtt.topic.unsubscribe",
                    code = code,
                    topic = topic,
                    channelType = channelType
                )
            )
        }
    }

    override fun onRtcPublishResult(requestId: Int, code: Int, topic: String?) {
        // Delegates to the companion helper, which also carries the published payload into the
        // send result.
        adapter.runCallback { forwardRtcPublishResult(adapter, requestId, code, topic) }
    }

	companion object {
		private fun forwardRtcPublishResult(
            adapter: UgMqttSdkAdapter,
            requestId: Int,
            code: Int,
            topic: String?
        ) {
            // The stored context supplies the channel, the type and the published payload; without
            // it, the send result has null payload fields and the default type
            // "mqtt.topic.publish".
            val context = adapter.requestContexts.remove(requestId)
            val channelType = context?.channelType ?: "dratanex.rtc"
            adapter._topicPublishResultFlow.tryEmit(
                MqttTopicResult(
                    requestId = requestId,
                    code = code,
                    topic = topic,
                    channelType = channelType
                )
            )
            adapter._sendResultFlow.tryEmit(
                MqttSendResult(
                    requestId = requestId,
                    type = context?.type ?: "mqtt.topic.publish",
                    code = code,
                    topic = topic,
                    payload = context?.payload,
                    payloadBytes = context?.payloadBytes,
                    channelType = channelType
                )
            )
        }
    }
}
