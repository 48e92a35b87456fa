package localconfig

import app.storage.KeyValueStore
import policy.PolicyStoreConfig

/** The store of device-wide system data cached from the server (the environment list), apart from user data. */
object LocalSystemConfig {
    val store: KeyValueStore by lazy { KeyValueStore.of(PolicyStoreConfig.LocalSystem) }
}
