/*
 * Compares each received topic message with the last payload the activity recorded for that topic,
 * then logs one of three outcomes: an echo of its own send, a same-topic message with different
 * content, or an unrelated message. A matching echo clears that topic's record, so a second
 * identical message is logged as unrelated.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.core.MqttTopicMessage
import kotlinx.coroutines.flow.FlowCollector

internal class TopicMessageCollector(
    private val activity: MQTTTestActivity
) : FlowCollector<MqttTopicMessage> {
    override suspend fun emit(value: MqttTopicMessage) {
        activity.appendLog("【收到 Adapter】" + value.adapterKey)

        val enabledProperties = activity.properties
        val properties = value.payload
            ?: value.payloadBytes?.toString(Charsets.UTF_8) ?: ""
        // A missing entry means nothing is waiting for an echo on this topic.
        val sentProperties = enabledProperties[value.topic]

        // 与该 Topic 最近一次发送的内容对比
        val sameContent = sentProperties != null && sentProperties == properties

        if (sameContent) {
            activity.appendLog("【收到消息】成功：收到了自己刚发的消息")
            activity.appendLog("【收到 Topic】" + value.topic)
            activity.appendLog("【收到通道】channelType=" + value.channelType)
            activity.appendLog("【发送内容】" + sentProperties)
            activity.appendLog("【收到内容】" + properties)
        } else {
            if (sentProperties != null) {
                activity.appendLog("【收到消息】注意：收到了同 Topic 消息，但内容和刚发送的不一致")
                activity.appendLog("【收到 Topic】" + value.topic)
                activity.appendLog("【收到通道】channelType=" + value.channelType)
                activity.appendLog("【刚发送内容】" + sentProperties)
                activity.appendLog("【实际收到内容】" + properties)
            } else {
                activity.appendLog("【收到消息】收到一条 MQTT 消息")
                activity.appendLog("【收到 Topic】" + value.topic)
                activity.appendLog("【收到通道】channelType=" + value.channelType)
                activity.appendLog("【收到内容】" + properties)
            }
        }
        if (sameContent) {
            // Removed only after a match, so a mismatched payload keeps the entry and a later
            // correct echo can still match.
            enabledProperties.remove(value.topic)
        }
    }
}
