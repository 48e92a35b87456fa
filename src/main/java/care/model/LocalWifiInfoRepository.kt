/*
 * Reads the saved Wi-Fi list as JSON from a key-value store built lazily from the default policy
 * config. It decodes the JSON into a mutable list of LocalWifiInfo, and falls back to an empty
 * list when nothing is stored.
 */
package care.model

import policy.PolicyStoreConfig
import app.storage.KeyValueStore
import app.userdata.WifiListKey
import com.google.gson.reflect.TypeToken
import com.dratanex.care.domain.model.LocalWifiInfo
import json.types.GsonProvider
import app.storage.KeyValueHelpers as ByteArrayUtils

object LocalWifiInfoRepository {

    /**
     * The store is created on first access, not when the object loads.
     */
    val lazyStore: Lazy<KeyValueStore> = lazy { KeyValueStore.of(PolicyStoreConfig.Default) }

    fun loadWifiInfos(): MutableList<LocalWifiInfo> {
        val json = ByteArrayUtils.read(
            key = WifiListKey,
            store = lazyStore.value
        )

        // A blank value means nothing is saved, so Gson is skipped.
        if (json.isNotBlank()) {
            val parsed: MutableList<LocalWifiInfo>? =
                GsonProvider.gson.fromJson(json, object : TypeToken<List<LocalWifiInfo>>() {}.type)
            // Gson returns null for a JSON "null" literal, which also leads to the empty list;
            // malformed JSON is not caught here.
            if (parsed != null) {
                return parsed
            }
        }
        return mutableListOf()
    }
}
