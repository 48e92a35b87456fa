/*
 * Logs each send result of one session. A summary line tagged with the session key comes first,
 * then optional topic and identifier lines. The channel type follows, then the reply payload and
 * the detail when present.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.MqttDeviceSession
import com.dratanex.device.mqtt.core.MqttSendResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * 会话发送结果收集器类
 *
 * 对应方法：
 * - [emit]         -> emit
 *
 * 所属类：[MQTTTestActivity]
 */
class SessionSendResultCollector(private val activity: MQTTTestActivity,private val session: MqttDeviceSession): FlowCollector<MqttSendResult> {

    override suspend fun emit(value: MqttSendResult) {
        val result = value
        activity.appendLog("【Session 发送结果】session=${session.identity.key}, type=${result.type}, code=${result.code}, requestId=${result.requestId}"
        )
        // Topic, identifier, reply and detail lines are skipped when blank, so one result yields
        // between two and six lines.
        if (!result.topic.isNullOrBlank()) {
            activity.appendLog("【Session 发送 Topic】${result.topic}")
        }
        if (!result.identifier.isNullOrBlank()) {
            activity.appendLog("【Session 发送 Identifier】${result.identifier}")
        }
        activity.appendLog("【Session 发送通道】channelType=${result.channelType}")
        // The bytes are decoded only when the text payload is null.
        val responsePayload = result.payload ?: result.payloadBytes?.let { String(it) }.orEmpty()
        if (responsePayload.isNotBlank()) {
            activity.appendLog("【Session 发送回复】$responsePayload")
        }
        if (!result.detail.isNullOrBlank()) {
            activity.appendLog("【Session 发送详情】${result.detail}")
        }
    }

}
