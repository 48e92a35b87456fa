/*
 * Wires the MMKV key-value store into the JSON token store and forwards every call to it.
 */
package com.dratanex.device.mqtt.adapter.ugiot.store

import android.content.Context
import com.dratanex.device.mqtt.adapter.ugiot.auth.UgMqttToken

class UgMqttMmkvTokenStore(
    context: Context,
    storeName: String = DEFAULT_STORE_NAME
) : UgMqttTokenStore {
    private val delegate = UgMqttKeyValueTokenStore(
        UgMqttMmkvKeyValueStore(context, storeName)
    )

    override fun clearToken() {
        delegate.clearToken()
    }

    override fun loadToken(): UgMqttToken? = delegate.loadToken()

    override fun saveToken(token: UgMqttToken) {
        delegate.saveToken(token)
    }

    private companion object {
        /**
         * Matches the default name in UgMqttMmkvKeyValueStore, so both open the same MMKV instance
         * by default.
         */
        const val DEFAULT_STORE_NAME = "UgMqttAuth"
    }
}
