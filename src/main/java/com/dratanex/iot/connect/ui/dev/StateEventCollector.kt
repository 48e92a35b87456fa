/*
 * Writes each MQTT state event to the activity log as a single line holding the adapter key,
 * event, code and detail.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.core.MqttStateEvent
import kotlinx.coroutines.flow.FlowCollector

internal class StateEventCollector(
    private val activity: MQTTTestActivity
) : FlowCollector<MqttStateEvent> {
    override suspend fun emit(value: MqttStateEvent) {
        val s =
            "stateEvent adapter=" + value.adapterKey + ", event=" + value.event + ", code=" + value.code + ", detail=" + value.detail
        activity.appendLog(s)
    }
}
