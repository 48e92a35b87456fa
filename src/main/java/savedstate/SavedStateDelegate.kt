package savedstate

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A view-model property kept in its SavedStateHandle under the property's name, so it survives
 * process recreation; [default] until first written.
 */
class SavedStateDelegate<T>(private val handle: SavedStateHandle, private val default: T) : ReadWriteProperty<Any?, T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = handle.get<T>(property.name) ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        handle[property.name] = value
    }
}

/** `var name: T by savedStateHandle`: the value kept in the handle under the property's name (null until set). */
@Suppress("UNCHECKED_CAST")
operator fun <T> SavedStateHandle.getValue(thisRef: Any?, property: KProperty<*>): T = get<Any?>(property.name) as T

operator fun <T> SavedStateHandle.setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    this[property.name] = value
}
