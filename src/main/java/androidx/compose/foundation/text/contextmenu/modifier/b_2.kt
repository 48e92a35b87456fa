/*
 * Builds a d_2 node holding a and passes n2 an a_2 whose o is case 0 of c_2 over that node; c
 * later stores a new a in an existing node, and equality compares a by identity.
 */
package androidx.compose.foundation.text.contextmenu.modifier

import androidx.compose.foundation.u_2
import androidx.compose.ui.node.g0_2

internal class b_2(@JvmField val a: u_2) : g0_2() {

    override fun a(): androidx.compose.ui.h.c_2 = d_2(0).apply {
        this.q = this@b_2.a
        n2(
            a_2().also {
                it.o = c_2(this, 0)
            },
        )
    }

    override fun c(node: androidx.compose.ui.h.c_2) {
        (node as d_2).q = a
    }

    override fun equals(other: Any?): Boolean =
        this === other || other is b_2 && a === other.a

    override fun hashCode(): Int = a.hashCode()
}
