/*
 * Builds an l_2 node from the handler state a, optional suspend callbacks b and c and the
 * DispatchingLambda d; c rebinds an existing node to these values, and equality compares all four
 * by identity.
 */
package androidx.compose.foundation.text.contextmenu.modifier

import androidx.compose.ui.node.g0_2
import app.lambda.DispatchingLambda

internal class j_2(
    @JvmField val a: m_2,
    @JvmField val b: (suspend () -> Unit)?,
    @JvmField val c: (suspend () -> Unit)?,
    @JvmField val d: DispatchingLambda,
) : g0_2() {
    override fun a(): androidx.compose.ui.h.c_2 {
        return l_2(a, b, c, d)
    }

    override fun c(element: androidx.compose.ui.h.c_2) {
        val node = element as l_2
        val oldHandlerState = node.q
        // Clearing the old state's a first matters: if a is that same object, the apply block
        // below links it back to node, while a different old state stops referring to the node. b
        // follows node.n, Attached when true.
        oldHandlerState.a = null
        node.q = a.apply {
            a = node
            b = if (node.n) ToolbarHandlerState.Attached else ToolbarHandlerState.Detached
        }
        node.r = b
        node.s = c
        node.t = d
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is j_2) return false
        if (a !== other.a) return false
        if (b !== other.b) return false
        if (c !== other.c) return false
        if (d !== other.d) return false

        return true
    }

    override fun hashCode(): Int {
        var result = a.hashCode()
        result = 31 * result + (b?.hashCode() ?: 0)
        result = 31 * result + (c?.hashCode() ?: 0)
        result = 31 * result + d.hashCode()
        return result
    }
}
