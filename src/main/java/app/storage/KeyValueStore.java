package app.storage;

import kotlinx.coroutines.flow.d_2;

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

    d_2 observe(StringConfigKey key);
}
