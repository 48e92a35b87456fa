/*
 * Implements the key-value contract on an MMKV instance opened by name, with a missing key read
 * back as null.
 */
package com.dratanex.device.mqtt.adapter.ugiot.store

import android.content.Context
import com.tencent.mmkv.MMKV

class UgMqttMmkvKeyValueStore(
    context: Context,
    storeName: String = DEFAULT_STORE_NAME
) : UgMqttKeyValueStore {
    private val mmkv: MMKV

    init {
        // MMKV must be initialized before mmkvWithID can open the named instance.
        MMKV.initialize(context.applicationContext)
        mmkv = MMKV.mmkvWithID(storeName)
    }

    override fun getString(key: String): String? = mmkv.decodeString(key)

    override fun putString(key: String, value: String) {
        mmkv.encode(key, value)
    }

    override fun remove(key: String) {
        mmkv.removeValueForKey(key)
    }

    private companion object {
        const val DEFAULT_STORE_NAME = "UgMqttAuth"
    }
}
