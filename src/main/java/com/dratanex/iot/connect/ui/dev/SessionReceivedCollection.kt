/*
 * Pipes the session's merged messages into a SessionReceivedCollector, suspending until that flow
 * ends or is cancelled.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.MqttDeviceSession

/**
 * 会话Received集合Function
 *
 * 对应方法名称：[collect]
 * 所属类：[MQTTTestActivity]
 *
 */
suspend fun MQTTTestActivity.collectSessionReceived(session: MqttDeviceSession) {

    session.mergedMessagesFlow.collect(SessionReceivedCollector(this))

}
