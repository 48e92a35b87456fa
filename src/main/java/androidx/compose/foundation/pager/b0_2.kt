/*
 * Adapts pager data to a lazy layout item provider: c maps between keys and indices, b supplies
 * the item count and fallback keys, and g composes each item inside a keyed wrapper. Equality and
 * hash code use b alone, so they stay consistent.
 */
package androidx.compose.foundation.pager

import androidx.compose.foundation.lazy.layout.f0_2
import androidx.compose.foundation.lazy.layout.p_2
import androidx.compose.foundation.lazy.layout.q1_2
import androidx.compose.runtime.Composable

import items.KeyedItems

class b0_2(
    val a: l0_2,
    b: z_2,
    val c: q1_2,
) : f0_2 {
    val b: p_2<n_2> = b

    override fun b(key: Any): Int {
        return c.b(key)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is b0_2) return false
        return b == other.b
    }

    override fun f(index: Int): Any {
        // The key from c wins; b.d(index) is used only when c returns null.
        return c.a(index) ?: b.d(index)
    }

    @Composable
    override fun g(index: Int, key: Any) {
        KeyedItems.KeyedItem(
            key,
            index,
            a.B,
            androidx.compose.runtime.internal.g_2.b(1142237095, a0_2(this, index, 0)),
        )
    }

    override val itemCount: Int
        get() = b.c().b

    override fun hashCode(): Int {
        return b.hashCode()
    }
}
