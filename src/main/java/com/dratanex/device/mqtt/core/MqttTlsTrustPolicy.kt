/*
 * Integer codes that name the TLS trust source: bundled, platform or a custom file.
 */
package com.dratanex.device.mqtt.core

object MqttTlsTrustPolicy {
    const val BUNDLED = 0
    const val PLATFORM = 1
    const val CUSTOM_FILE = 2
}
