package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.MqttDeviceMessageAction
import com.dratanex.device.mqtt.core.MqttSendRequest
import com.dratanex.device.mqtt.core.isMqttSuccess
import com.dratanex.device.mqtt.core.mqttErrorName

private suspend fun MQTTTestActivity.callService() {
    val identity = buildTarget("调用服务") ?: return
    val session = ensureSession("调用服务") ?: return
    val identifier = serviceIdentifierInput.text.toString().trim()
    val params = serviceParamsInput.text.toString().trim()
    if (identifier.isBlank()) {
        appendLog("【调用服务跳过】Service Identifier 为空")
        return
    }
    if (params.isBlank()) {
        appendLog("【调用服务跳过】Params JSON 为空")
        return
    }
    val timeoutMs = 8000
    appendLog("【调用服务请求】target=${identity.key}, identifier=$identifier, timeoutMs=$timeoutMs")
    appendLog("【调用服务 Session】${session.identity.key}")
    appendLog("【调用服务内容】$params")

    // Identifier and channel must be applied to the session before sendDeviceMessage, which sends
    // with the session's current params.
    session.updateParams(
        identifier = identifier,
        channelType = currentChannelType()
    )
    val result = session.sendDeviceMessage(params, MqttDeviceMessageAction.CALL_SERVICE)
    if (!result.rc.isMqttSuccess()) {
        appendLog("【调用服务请求未受理】rc=${result.rc.mqttErrorName()}, requestId=${result.requestId}")
        return
    }

    appendLog("【调用服务请求已提交】requestId=${result.requestId}, target=${identity.key}, identifier=$identifier")
}

private suspend fun MQTTTestActivity.publishPayload() {
    val topic = topicInput.text.toString().trim()
    // The payload is not trimmed and may be empty; only the topic is required.
    val payload = payloadInput.text.toString()
    if (topic.isBlank()) {
        appendLog("【发送跳过】Topic 为空")
        return
    }

    val session = ensureSession("Topic 发送") ?: return
    val channelType = currentChannelType()
    // Recorded before sending so the entry exists once the request is accepted; it is removed
    // again below if the send is rejected.
    properties.put(topic, payload)
    appendLog("【发送请求】Topic: $topic")
    appendLog("【发送通道】channelType=$channelType")
    appendLog("【发送 Session】${session.identity.key}")
    appendLog("【发送内容】$payload")
    appendLog("【发送前检查】当前页面是否已记录订阅该 Topic: ${if (topics.contains(topic)) "是" else "否"}")

    session.updateParams(
        topic = topic,
        channelType = channelType
    )
    // The topic is read back from session.params, so updateParams must run first or an older topic
    // would be published.
    val result = session.sendRequest(
        MqttSendRequest(
            session = session.identity.toRequestSession(),
            action = "mqtt.topic.publish",
            topic = session.params.requireTopic("publishTopic"),
            message = payload,
            channelType = session.params.channelType
        )
    )
    if (!result.rc.isMqttSuccess()) {
        appendLog("【发送请求未受理】rc=${result.rc.mqttErrorName()}, requestId=${result.requestId}")
        // Undoes the properties entry made above, so only accepted publishes stay recorded.
        properties.remove(topic)
        return
    }

    // Kept until the matching publish result arrives on the result flow
    messages[result.requestId] = PublishedMessage(topic = topic, payload = payload, channelType = channelType)
    appendLog("【发送请求已提交】requestId=${result.requestId}, Topic: $topic")
}

private suspend fun MQTTTestActivity.setProperty() {
    val identity = buildTarget("设置属性") ?: return
    val session = ensureSession("设置属性") ?: return
    val params = setPropertyParamsInput.text.toString().trim()
    if (params.isBlank()) {
        appendLog("【设置属性跳过】Params JSON 为空")
        return
    }
    val timeoutMs = 8000
    appendLog("【设置属性请求】target=${identity.key}, timeoutMs=$timeoutMs")
    appendLog("【设置属性 Session】${session.identity.key}")
    appendLog("【设置属性内容】$params")

    session.updateParams(
        channelType = currentChannelType()
    )
    val result = session.sendDeviceMessage(params, MqttDeviceMessageAction.SET_PROPERTY)
    if (!result.rc.isMqttSuccess()) {
        appendLog("【设置属性请求未受理】rc=${result.rc.mqttErrorName()}, requestId=${result.requestId}")
        return
    }

    appendLog("【设置属性请求已提交】requestId=${result.requestId}, target=${identity.key}")
}

private suspend fun MQTTTestActivity.collectTopicSubscribeResults() {
    // collect suspends for as long as the flow keeps emitting, so this needs its own coroutine.
    appManager.topicSubscribeResultFlow.collect { result ->
        appendLog("【订阅 Adapter】${result.adapterKey}")
        val subscribedTopic = result.topic.orEmpty()
        if (result.code.isMqttSuccess() && subscribedTopic.isNotBlank()) {
            // Only successful subscriptions with a non-blank topic are added, and nothing here
            // removes them; the pre-send check in publishPayload relies on this set.
            topics.add(subscribedTopic)
        }
        val status = if (result.code.isMqttSuccess()) "成功" else "失败"
        appendLog("【订阅结果】$status code=${result.code}, requestId=${result.requestId}")
        appendLog("【订阅 Topic】${result.topic}")
        appendLog("【订阅通道】channelType=${result.channelType}")
    }
}

private suspend fun MQTTTestActivity.collectTopicPublishResults() {
    appManager.topicPublishResultFlow.collect { result ->
        appendLog("【发送 Adapter】${result.adapterKey}")
        // remove() consumes the entry, so each requestId is matched once; results with no recorded
        // send fall back to the placeholders below.
        val publishInfo = messages.remove(result.requestId)
        val status = if (result.code.isMqttSuccess()) "成功" else "失败"
        appendLog("【发送结果】$status code=${result.code}, requestId=${result.requestId}")
        // The topic and channel from the result take precedence; the locally recorded values only
        // fill gaps.
        appendLog("【发送结果 Topic】${result.topic ?: publishInfo?.topic.orEmpty()}")
        appendLog("【发送结果通道】channelType=${result.channelType.ifBlank { publishInfo?.channelType.orEmpty() }}")
        appendLog("【发送结果 内容】${publishInfo?.payload ?: "未记录到本次发送内容"}")
    }
}
