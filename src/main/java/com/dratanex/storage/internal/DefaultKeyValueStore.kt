/*
 * Wraps one MMKV instance as a typed key-value store and lets callers watch single string keys.
 * Reads and writes pick the MMKV decode or encode call by the ConfigKey subtype. Successful writes
 * and every removal publish a change, tagged with this instance's mmap ID, on the shared notifier.
 * observe filters that stream back to this ID and key and re-reads the value on each tick.
 */
package com.dratanex.storage.internal

import com.tencent.mmkv.MMKV
import com.dratanex.storage.internal.StorageChangeNotifier.StorageChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import app.storage.KeyValueStore
import app.userdata.BooleanConfigKey
import app.userdata.ConfigKey
import app.userdata.IntConfigKey
import app.userdata.LongConfigKey
import app.userdata.StringConfigKey

class DefaultKeyValueStore(
    private val mmkv: MMKV
) : KeyValueStore {

    override fun observe(key: StringConfigKey): Flow<String> {
        // The start tick gives a new collector the current value at once. distinctUntilChanged
        // then drops ticks that leave it equal, so writing "a" twice yields one emission.
        return ForwardingFlow(0, StorageChangeFilter(StorageChangeNotifier.changes, mmkv.mmapID(), key.key))
            .onStart { emit(Unit) }
            .map { getValue(key, key.defaultValue) }
            .distinctUntilChanged()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getValue(key: ConfigKey<T>, defaultValue: T): T {
        // decodeString may return null, so the given default fills in; the other decoders take the
        // default directly.
        val result = when (key) {
            is StringConfigKey -> mmkv.decodeString(key.key, defaultValue as String) ?: defaultValue
            is IntConfigKey -> mmkv.decodeInt(key.key, defaultValue as Int)
            is BooleanConfigKey -> mmkv.decodeBool(key.key, defaultValue as Boolean)
            is LongConfigKey -> mmkv.decodeLong(key.key, defaultValue as Long)
        }
        return result as T
    }

    override fun <T> setValue(key: ConfigKey<T>, value: T): Boolean {
        val result = when (key) {
            is StringConfigKey -> mmkv.encode(key.key, value as String)
            is IntConfigKey -> mmkv.encode(key.key, value as Int)
            is BooleanConfigKey -> mmkv.encode(key.key, value as Boolean)
            is LongConfigKey -> mmkv.encode(key.key, value as Long)
        }
        if (result) {
            // Only a successful encode is announced, so a failed write wakes no observer.
            StorageChangeNotifier.changes.tryEmit(StorageChange(mmkv.mmapID(), key.key))
        }
        return result
    }

    override fun contains(key: String): Boolean {
        return mmkv.containsKey(key)
    }

    override fun remove(key: String): Boolean {
        // Removal is announced whether or not the key existed. Success is then judged by checking
        // that the key is gone.
        mmkv.removeValueForKey(key)
        StorageChangeNotifier.changes.tryEmit(StorageChange(mmkv.mmapID(), key))
        return !contains(key)
    }
}
