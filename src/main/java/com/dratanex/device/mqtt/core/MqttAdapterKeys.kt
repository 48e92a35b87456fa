/*
 * A single shared constant, so every caller uses the same no-adapter-key value.
 */
package com.dratanex.device.mqtt.core

/** 未指定适配器键时使用的占位值。 */
object MqttAdapterKeys {
    const val UNSPECIFIED = ""
}
