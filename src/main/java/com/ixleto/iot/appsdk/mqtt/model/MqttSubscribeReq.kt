/*
 * Describes one MQTT subscription: topic and QoS, which defaults to 0.
 */
package com.ixleto.iot.appsdk.mqtt.model

data class MqttSubscribeReq(
    /**
     * Topic主题
     */
    val topic :String,
    /**
     * 服务质量: 0,1,2
     */
    val qos :Int = 0
)
