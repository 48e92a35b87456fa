@file:JvmName("MqttLoggerKt")

package com.dratanex.device.mqtt.core

// 额外的安全诊断标记，用于区分诊断日志
const val MQTT_SAFE_DIAGNOSTIC_PREFIX = "mqtt-safe-diagnostic: "
