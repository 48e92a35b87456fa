package app.userdata

/**
 * A typed key of the key-value store: its stored name and the value read when nothing is stored.
 * The four value types are the ones the store can hold.
 */
sealed class ConfigKey<T>(val key: String, val defaultValue: T)

abstract class StringConfigKey @JvmOverloads constructor(key: String, defaultValue: String = "") :
    ConfigKey<String>(key, defaultValue)

abstract class IntConfigKey @JvmOverloads constructor(key: String, defaultValue: Int = 0) :
    ConfigKey<Int>(key, defaultValue)

abstract class BooleanConfigKey @JvmOverloads constructor(key: String, defaultValue: Boolean = false) :
    ConfigKey<Boolean>(key, defaultValue)

abstract class LongConfigKey @JvmOverloads constructor(key: String, defaultValue: Long = 0L) :
    ConfigKey<Long>(key, defaultValue)
