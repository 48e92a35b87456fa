/*
 * Packs three actions on the captured b into one Function0 picked by a: 0 passes b to h, 1 clears
 * f on a j_2, and any other a returns true unless a Transition's d.value equals a.a(), g is
 * Long.MIN_VALUE and h_2 is false.
 */
package androidx.compose.animation.core

import kotlin.Function0

// [a] selects which captured action runs against [b].
class k0_2(
    @JvmField val b: Any?,
    @JvmField val a: Int
) : Function0 {
    override fun invoke(): Any? {
        return when (a) {
            0 -> `InfiniteTransition$run$1$1`.h(b as kotlinx.coroutines.a0_2)
            1 -> {
                (b as j_2).f = false
                Unit
            }
            else -> {
                val transition = b as Transition<*>
                transition.d.value != transition.a.a() ||
                    transition.g.longValue != Long.MIN_VALUE ||
                    transition.h_2.value as Boolean
            }
        }
    }
}
