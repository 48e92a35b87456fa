/*
 * Describes one MQTT publish: topic, message body, QoS and retained flag.
 */
package com.ixleto.iot.appsdk.mqtt.model

data class MqttPublishReq(
    /**
     * Topic主题
     */
    val topic: String,
    /**
     * 消息体
     */
    val msg: String,
    /**
     * 服务质量: 0,1,2
     */
    val qos: Int,
    /**
     * 是否持久化
     */
    val retained: Boolean
) {
    /**
     * Defaults to QoS 0, not retained.
     */
    constructor(topic: String, msg: String) : this(topic, msg, 0, false)
}
