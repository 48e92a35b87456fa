/*
 * Each call feeds the change since the last call to `decayHelper.b.d` and adds what it returns to
 * the shared running total.
 */
package androidx.compose.foundation.pager

import androidx.compose.foundation.lazy.grid.h0_2
import kotlin.jvm.internal.Ref

class m0_2(
    val accumulatedOffset: Ref.FloatRef,
    val decayHelper: h0_2
) : (Float, Float) -> Unit {
    override fun invoke(value: Float, unused: Float) {
        val floatValue = value
        // For example, with value 30 and a stored 20, `f` is 10.
        val f = floatValue - this.accumulatedOffset.element
        val d = this.decayHelper.b.d(f)
        this.accumulatedOffset.element += d
    }
}
