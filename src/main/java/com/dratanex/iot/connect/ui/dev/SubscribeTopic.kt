/*
 * Subscribes to a topic the user typed. It checks the input, obtains a session, and stores the
 * topic and the current channel type in the session parameters. It then sends a subscribe request
 * built from those parameters. Only an accepted request adds the topic to the activity's topics.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.core.MqttSendRequest
import com.dratanex.device.mqtt.core.isMqttSuccess
import com.dratanex.device.mqtt.core.mqttErrorName

/**
 * 手动订阅 Topic。
 */
internal suspend fun subscribeTopic(activity: MQTTTestActivity) {
    // Surrounding whitespace is trimmed, so an input of only spaces counts as empty and is
    // skipped.
    val topic = activity.topicInput.text.toString().trim()
    if (topic.isEmpty()) {
        activity.appendLog("【订阅跳过】Topic 为空")
        return
    }
    // The session is requested only after the topic check, so an empty input never asks for one.
    val session = activity.ensureSession("Topic 订阅") ?: return
    val channelType = activity.currentChannelType()
    activity.appendLog("【订阅请求】Topic: $topic")
    activity.appendLog("【订阅通道】channelType=$channelType")
    activity.appendLog("【订阅 Session】${session.identity.key}")
    // 先把 Topic 和通道写入会话参数，再按会话参数发送订阅请求。
    session.updateParams(topic = topic, channelType = channelType)
    val params = session.params
    val request = session.sendRequest(
        MqttSendRequest(
            type = "mqtt.topic.subscribe",
            topic = params.requireTopic("subscribeTopic"),
            channelType = params.channelType
        )
    )
    if (!request.rc.isMqttSuccess()) {
        activity.appendLog("【订阅请求未受理】rc=${request.rc.mqttErrorName()}, requestId=${request.requestId}")
        return
    }
    // This runs only after rc passes the success check, so a rejected request leaves topics
    // unchanged.
    activity.topics.add(topic)
    activity.appendLog("【订阅请求已提交】requestId=${request.requestId}, Topic: $topic")
}
