/*
 * Creates a TextContextMenuGestureNode from the nullable suspend pointer-input block a, and c
 * moves a new block into an existing node's q. Equality compares blocks by identity, so a freshly
 * created lambda counts as different.
 */
package androidx.compose.foundation.text.contextmenu.modifier

import androidx.compose.ui.node.g0_2
import input.PointerInputScope

internal class g_2(
    @JvmField val a: (suspend PointerInputScope.() -> Unit)?,
) : g0_2() {

    override fun a(): androidx.compose.ui.h.c_2 {
        return TextContextMenuGestureNode(a)
    }

    override fun c(node: androidx.compose.ui.h.c_2) {
        (node as TextContextMenuGestureNode).q = a
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is g_2) return false

        return a === other.a
    }

    override fun hashCode(): Int {
        return a?.hashCode() ?: 0
    }
}
