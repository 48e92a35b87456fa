/*
 * Logs each unified send result as a header with adapter, type, code and request id. Optional
 * topic, source, identifier and extras lines follow, then the channel type, then any reply payload
 * and detail.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.core.MqttSendResult
import kotlinx.coroutines.flow.FlowCollector

internal class SendResultCollector(
    private val activity: MQTTTestActivity
) : FlowCollector<MqttSendResult> {
    override suspend fun emit(value: MqttSendResult) {
        val line =
            "【统一发送结果】adapter=" + value.adapterKey + ", type=" + value.type + ", code=" + value.code + ", requestId=" + value.requestId
        activity.appendLog(line)
        if (!value.topic.isNullOrBlank()) {
            activity.appendLog("【统一发送 Topic】" + value.topic)
        }
        // The source line appears if either part is set, and a missing part prints as an empty
        // string.
        if (!value.sourceType.isNullOrBlank() || !value.sourceId.isNullOrBlank()) {
            activity.appendLog("【统一发送来源】type=" + (value.sourceType ?: "") + ", id=" + (value.sourceId ?: ""))
        }
        if (!value.identifier.isNullOrBlank()) {
            activity.appendLog("【统一发送 Identifier】" + value.identifier)
        }
        if (value.extras.isNotEmpty()) {
            activity.appendLog("【统一发送扩展】" + value.extras)
        }
        activity.appendLog("【统一发送通道】channelType=" + value.channelType)
        // Reply text comes from the string payload, else from the bytes decoded as UTF-8, else it
        // is empty; a blank result skips the reply line entirely.
        val payloadText =
            value.payload ?: value.payloadBytes?.toString(
                Charsets.UTF_8
            ) ?: ""
        if (payloadText.isNotBlank()) {
            activity.appendLog("【统一发送回复】" + payloadText)
        }
        if (!value.detail.isNullOrBlank()) {
            activity.appendLog("【统一发送详情】" + value.detail)
        }
    }
}
