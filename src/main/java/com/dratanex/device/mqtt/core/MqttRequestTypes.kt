/*
 * Names the request-type strings for subscribe, unsubscribe and publish.
 */
package com.dratanex.device.mqtt.core

object MqttRequestTypes {
    const val TOPIC_SUBSCRIBE = "mqtt.topic.subscribe"
    const val TOPIC_UNSUBSCRIBE = "mqtt.topic.unsubscribe"
    const val TOPIC_PUBLISH = "mqtt.topic.publish"
}
