/*
 * Signals a disabled MQTT feature, always carrying the fixed MESSAGE.
 */
package com.dratanex.device.mqtt

/**
 * MQTT 功能禁用异常
 */
class DratanexMqttFeatureDisabledException : IllegalStateException(MESSAGE) {
    companion object {
        const val MESSAGE = "功能已禁用"
    }
}
