package app.storage;

import kotlinx.coroutines.flow.Flow;

import kf.StorageModule;
import policy.PolicyStoreConfig;

import app.userdata.ConfigKey;
import app.userdata.StringConfigKey;

/**
 * Typed reads and writes go through ConfigKey; remove and contains take raw string keys.
 */
public interface KeyValueStore {

    <T> T getValue(ConfigKey<T> key, T defaultValue);
    <T> boolean setValue(ConfigKey<T> key, T value);

    boolean remove(String key);
    boolean contains(String key);

    Flow<String> observe(StringConfigKey key);

    /**
     * The store the given config names, created by the app's StorageFactory (which StorageInitializer
     * initializes at start-up).
     */
    static KeyValueStore of(PolicyStoreConfig config) {
        return StorageModule.INSTANCE.getLazyStorageFactory().getValue().createStorage(config);
    }
}
