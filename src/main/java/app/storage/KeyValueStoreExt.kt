package app.storage

import app.userdata.ConfigKey

/** The key's value in [store], or its default when nothing is stored. */
fun <T> ConfigKey<T>.read(store: KeyValueStore): T = store.getValue(this, defaultValue)

/** Stores [value] under the key in [store]; true when written. */
fun <T> ConfigKey<T>.write(store: KeyValueStore, value: T): Boolean = store.setValue(this, value)
