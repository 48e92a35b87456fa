/*
 * Pipes the session's state events into a SessionStateEventCollector bound to the activity and
 * this session.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.MqttDeviceSession

/**
 * 会话状态事件集合Function
 *
 * 对应方法名称：[collect]
 * 所属类：[MQTTTestActivity]
 *
 */
suspend fun MQTTTestActivity.collectSessionStateEvents(session: MqttDeviceSession) {

    session.stateEventsFlow.collect(SessionStateEventCollector(this,session))

}
