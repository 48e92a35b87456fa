/*
 * Contract for saving, loading and clearing one persisted MQTT token.
 */
package com.dratanex.device.mqtt.adapter.ugiot.store

import com.dratanex.device.mqtt.adapter.ugiot.auth.UgMqttToken

interface UgMqttTokenStore {
    fun clearToken()
    fun loadToken(): UgMqttToken?
    fun saveToken(token: UgMqttToken)
}
