/*
 * Turns each unified received message into a block of activity log lines. The block starts with a
 * header giving adapter, type and channel. Topic, source, identifier and extras lines follow, each
 * written only when that value is present. The payload text comes last.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.core.MqttReceiveMessage
import kotlinx.coroutines.flow.FlowCollector

internal class ReceiveMessageCollector(
    private val activity: MQTTTestActivity
) : FlowCollector<MqttReceiveMessage> {
    override suspend fun emit(value: MqttReceiveMessage) {
        // Prefers the text payload, otherwise decodes the bytes as UTF-8, and uses an empty string
        // when both are null, so the content line is always written.
        val payloadText =
            value.payload ?: value.payloadBytes?.toString(
                Charsets.UTF_8
            ) ?: ""
        val line =
            "【统一收到消息】adapter=" + value.adapterKey + ", type=" + value.type + ", channelType=" + value.channelType
        activity.appendLog(line)
        if (!value.topic.isNullOrBlank()) {
            activity.appendLog("【统一收到 Topic】" + value.topic)
        }
        if (!value.sourceType.isNullOrBlank() || !value.sourceId.isNullOrBlank()) {
            activity.appendLog("【统一收到来源】type=" + (value.sourceType ?: "") + ", id=" + (value.sourceId ?: ""))
        }
        if (!value.identifier.isNullOrBlank()) {
            activity.appendLog("【统一收到 Identifier】" + value.identifier)
        }
        if (value.extras.isNotEmpty()) {
            activity.appendLog("【统一收到扩展】" + value.extras)
        }
        activity.appendLog("【统一收到内容】" + payloadText)
    }
}
