/*
 * Integer codes for the TLS verification setting, where DEFAULT is zero.
 */
package com.dratanex.device.mqtt.core

object MqttTlsVerifyMode {
    const val DEFAULT = 0
    const val ENABLED = 1
    const val DISABLED = 2
}
