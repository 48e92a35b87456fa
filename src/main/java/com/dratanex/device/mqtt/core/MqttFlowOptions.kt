/*
 * Holds the buffer capacities for the MQTT flows, with defaults ranging from 128 to 1024 entries.
 */
package com.dratanex.device.mqtt.core

data class MqttFlowOptions(
    val stateEventBufferCapacity: Int = 128,
    val topicMessageBufferCapacity: Int = 1024,
    val topicResultBufferCapacity: Int = 256,
    val receiveMessageBufferCapacity: Int = 1024,
    val sendResultBufferCapacity: Int = 256
) {
    /**
     * Returns a copy in which each capacity is clamped to zero or more, so a capacity of -5
     * becomes 0 while 1024 stays unchanged.
     */
    fun sanitized(): MqttFlowOptions {
        return copy(
            stateEventBufferCapacity = stateEventBufferCapacity.coerceAtLeast(0),
            topicMessageBufferCapacity = topicMessageBufferCapacity.coerceAtLeast(0),
            topicResultBufferCapacity = topicResultBufferCapacity.coerceAtLeast(0),
            receiveMessageBufferCapacity = receiveMessageBufferCapacity.coerceAtLeast(0),
            sendResultBufferCapacity = sendResultBufferCapacity.coerceAtLeast(0)
        )
    }
}
