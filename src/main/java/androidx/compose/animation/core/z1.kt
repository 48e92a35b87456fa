/*
 * One class plays several roles, chosen by the constructor used and by what b holds: an object
 * from kotlinx.coroutines, an array of e0_2 springs, or a handle for a property delegate. Each
 * accessor casts b to the type its role needs, so calling one that does not match the stored value
 * throws ClassCastException.
 */
package androidx.compose.animation.core

import delegates.PropertyDelegate
import kotlin.reflect.KProperty

@Suppress("ClassName")
class z1 : p_2, coil3.request.c_2, PropertyDelegate<Any, Any?> {
    @JvmField
    val a: Int

    @JvmField
    val b: Any?

    constructor(value: Any?, kind: Int) {
        a = kind
        b = value
    }

    override fun a(): kotlinx.coroutines.f0_2 {
        return b as kotlinx.coroutines.f0_2
    }

    override fun get(index: Int): b0_2 {
        return (b as Array<e0_2>)[index]
    }

    override fun getValue(thisRef: Any, property: KProperty<*>): Any? {
        val handle = b as androidx.lifecycle.r0_2
        val name = property.name
        // A key already backing LiveData cannot also be read as a StateFlow.
        if (handle.a.containsKey(name)) {
            throw IllegalArgumentException(("StateFlow and LiveData are mutually exclusive for the same key. Please use either 'getMutableStateFlow' or 'getLiveData' for key '" + name + "', but not both."))
        }
        // The property name serves as the key, and it is read with null as the second argument.
        return handle.b.a(name, null)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Any?) {
        val flow = value as kotlinx.coroutines.flow.k1_2
        (b as androidx.lifecycle.r0_2).b(flow, property.name)
    }

    override fun toString(): String {
        return when (a) {
            // Kind 4 shows b in angle brackets, so x gives <x> and null gives <null>.
            4 -> "<" + (b as String?) + ">"
            else -> super.toString()
        }
    }

    // One spring animation per dimension of the vector.
    constructor(vector: o_2, dampingRatio: Float, stiffness: Float) {
        a = 0
        val size = vector.b()
        // For a two-dimensional vector this holds two springs, built from components 0 and 1.
        b = Array(size) { i -> e0_2(dampingRatio, stiffness, vector.a(i)) }
    }
}
