/*
 * Describes a source of MQTT messages by cloud type, topic, identifier and key, with extras tags
 * matched against each incoming message's extras.
 */
package com.dratanex.device.mqtt

/**
 * MQTT 消息来源接口。
 */
interface MqttMessageSource {
    val cloudType: String
    val topic: String
    val identifier: String?
    val extras: Map<String, String>
    val key: String

    // 未声明任何附加标签时不匹配
    fun matchesExtras(messageExtras: Map<String, String>): Boolean {
        return extras.isNotEmpty() && extras.all { messageExtras[it.key] == it.value }
    }
}
