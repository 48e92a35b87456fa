/*
 * Reacts to events for an l1_2 state object: kind 0 stores a Boolean in its q state, while any
 * other kind applies a new c0_2 value. When it.a.b differs from j's b, that path resets the handle
 * state and turns off a toolbar flag, then updates f, e and u and invalidates b.
 */
package androidx.compose.foundation.text

import androidx.compose.ui.text.input.c0_2
import androidx.compose.ui.text.k0_2

class q0_2(
    val fieldState: l1_2,
    val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                fieldState.q.value = arg as Boolean
                Unit
            }

            else -> {
                val state = fieldState
                val showFloatingToolbar = state.t
                val it = arg as c0_2
                val previousOffset = it.a.b
                val selectionState = state.j
                // A null j compares against null, so any non-null it.a.b counts as a change; only
                // one of the floating toolbar and s is turned off per call, never both.
                if (previousOffset != selectionState?.b) {
                    state.k.value = HandleState.None
                    if (showFloatingToolbar.value) {
                        showFloatingToolbar.value = false
                    } else {
                        state.s.value = false
                    }
                }

                // Both f and e get k0_2.b before u receives the new value.
                state.f(k0_2.b)
                state.e(k0_2.b)
                state.u(it)
                state.b.invalidate()
                Unit
            }
        }
    }
}
