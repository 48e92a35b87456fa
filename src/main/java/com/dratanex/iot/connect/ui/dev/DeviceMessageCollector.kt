/*
 * Logs each device message from a flow to the activity as four lines: the target key, the message
 * type and identifier, the topic, and the payload text.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttDeviceMessage
import kotlinx.coroutines.flow.FlowCollector

internal class DeviceMessageCollector(private val activity: MQTTTestActivity) : FlowCollector<UgMqttDeviceMessage> {
    override suspend fun emit(message: UgMqttDeviceMessage) {
        // Uses the string payload if present, otherwise the payload bytes decoded as UTF-8, and an
        // empty string when both are null.
        val payload = message.payload ?: message.payloadBytes?.toString(Charsets.UTF_8).orEmpty()
        activity.appendLog("【收到设备消息】target=${message.target?.key ?: ""}")
        activity.appendLog(
            "【设备消息类型】type=${message.messageType}, identifier=${message.identifier}"
        )
        activity.appendLog("【设备消息 Topic】${message.topic ?: ""}")
        activity.appendLog("【设备消息内容】$payload")
    }
}
