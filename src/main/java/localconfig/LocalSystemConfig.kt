package localconfig

import app.storage.KeyValueStore
import policy.PolicyStoreConfig

/** Settings of the installation rather than of a user or server: the cached environment list. */
object LocalSystemConfig {
    val store: KeyValueStore by lazy { KeyValueStore.of(PolicyStoreConfig.Default) }
}
