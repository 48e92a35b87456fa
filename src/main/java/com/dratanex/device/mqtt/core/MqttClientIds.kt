/*
 * Generates random MQTT client identifiers with an android prefix.
 */
package com.dratanex.device.mqtt.core

import java.util.UUID

/** Android MQTT client-id generator. */
object MqttClientIds {
    fun generateAndroidClientId(): String {
        // Hyphens are removed, leaving 32 hex digits.
        val randomId = UUID.randomUUID().toString().replace("-", "")
        return "android-$randomId"
    }
}
