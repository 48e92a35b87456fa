/*
 * Turns the manager's shared topic message stream into a stream of parsed relation events for one
 * adapter key. A message is kept only when its topic parses as a notify topic, it has a payload,
 * and that payload parses; any other message is dropped without ending the flow.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import com.dratanex.device.mqtt.core.MqttAppManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapNotNull

object UgMqttDeviceRelationFlows {

    fun relationEventFlow(
        manager: MqttAppManager = MqttAppManager.getInstance(),
        adapterKey: String = "dratanex"
    ): Flow<UgMqttDeviceRelationEvent> {
        return manager.topicMessageFlow
            .filter { it.adapterKey == adapterKey }
            .mapNotNull { message ->
                if (UgMqttDeviceRelationTopics.parseNotifyTopic(message.topic) == null) {
                    null
                } else {
                    // Uses the text payload first and decodes the byte payload only when the text
                    // is null.
                    val rawPayload = message.payload ?: message.payloadBytes?.decodeToString()
                    rawPayload?.let { UgMqttDeviceRelationNotificationParser.parse(message.topic, it) }
                }
            }
    }
}
