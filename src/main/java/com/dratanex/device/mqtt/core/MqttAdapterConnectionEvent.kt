package com.dratanex.device.mqtt.core

/** 适配器连接状态事件。 */
data class MqttAdapterConnectionEvent(
    val adapterKey: String,
    val adapterVersion: Int,
    val state: MqttConnectionState
)
