/*
 * Minimal string key-value storage contract behind the token store.
 */
package com.dratanex.device.mqtt.adapter.ugiot.store

interface UgMqttKeyValueStore {
    fun getString(key: String): String?
    fun putString(key: String, value: String)
    fun remove(key: String)
}
