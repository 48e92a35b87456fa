/*
 * Pipes the session's send results into a SessionSendResultCollector that also gets the session,
 * so its log lines can name it.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.MqttDeviceSession

/**
 * Session发送结果集合Function
 *
 * 对应方法名称：[collect]
 * 所属类：[MQTTTestActivity]
 *
 */
suspend fun MQTTTestActivity.collectSessionSendResults(session: MqttDeviceSession) {

    session.sendResultsFlow.collect(SessionSendResultCollector(this,session))

}
