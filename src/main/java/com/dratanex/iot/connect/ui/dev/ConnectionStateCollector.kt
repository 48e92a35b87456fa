/*
 * Reports every connection state that the flow emits to the activity, both on its status text and
 * in its log.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.core.MqttConnectionState
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionStateCollector(
    private val activity: MQTTTestActivity
) : FlowCollector<MqttConnectionState> {
    override suspend fun emit(value: MqttConnectionState) {
        // Only the state's runtime class simple name is shown, not any of its fields.
        activity.statusText.setText("State: " + value.javaClass.simpleName)
        activity.appendLog("connectionState adapter=dratanex, state=" + value.javaClass.simpleName)
    }
}
