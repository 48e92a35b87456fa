package app.storage

import app.userdata.ConfigKey

/** The key's value in [store], or its default when nothing is stored. */
fun <T> ConfigKey<T>.read(store: KeyValueStore): T = store.getValue(this, defaultValue)

/** Stores [value] under the key in [store] (null removes it); true when written. */
fun <T> ConfigKey<T>.write(store: KeyValueStore, value: T?): Boolean =
    if (value == null) store.remove(key) else store.setValue(this, value)

/** Removes the key from [store]. */
fun ConfigKey<*>.removeFrom(store: KeyValueStore): Boolean = store.remove(key)

/** The key's value in the provider's store, or its default. */
fun <T> StoreProvider.read(key: ConfigKey<T>): T = key.read(store)

/** Removes the key from the provider's store. */
fun StoreProvider.removeValue(key: ConfigKey<*>): Boolean = key.removeFrom(store)
