/*
 * Writes one log line per state event from one session, tagging it with that session's key
 * alongside the event name, code and detail. Nothing is filtered, so every event is logged,
 * repeats included.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.MqttDeviceSession
import com.dratanex.device.mqtt.core.MqttStateEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * 会话状态事件收集器类
 *
 * 对应方法：
 * - [emit]         -> emit
 *
 * 所属类：[MQTTTestActivity]
 */
class SessionStateEventCollector(private val activity: MQTTTestActivity,private val session: MqttDeviceSession): FlowCollector<MqttStateEvent> {

    override suspend fun emit(value: MqttStateEvent) {
        val event = value

        activity.appendLog("【Session 状态事件】session=${session.identity.key}, event=${event.event}, code=${event.code}, detail=${event.detail}"
        )
    }
}
