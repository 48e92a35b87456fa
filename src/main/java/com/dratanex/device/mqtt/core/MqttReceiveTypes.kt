/*
 * Names the receive-type string used for topic messages.
 */
package com.dratanex.device.mqtt.core

object MqttReceiveTypes {
    const val TOPIC_MESSAGE = "mqtt.topic.message"
}
