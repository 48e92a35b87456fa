package savedstate

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property kept in [handle] under its own name, [default] until first set. */
class SavedStateProperty<T>(private val handle: SavedStateHandle, private val default: T) : ReadWriteProperty<Any?, T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = handle.get<T>(property.name) ?: default
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        handle[property.name] = value
    }
}
