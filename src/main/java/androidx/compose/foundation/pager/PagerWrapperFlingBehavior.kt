/*
 * Runs the wrapped fling through `flingBehavior.b` and returns its result as a Float. Afterwards,
 * if the pager's `m()` offset is nonzero but smaller than 0.001 in magnitude, the pager is reset
 * to zero offset on page `l()`.
 */
package androidx.compose.foundation.pager

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.`ScrollingLogic$doFlingAnimation$2$a`
import androidx.compose.foundation.gestures.t1_2
import kotlin.math.abs
import kotlinx.coroutines.launch

class PagerWrapperFlingBehavior(
    val flingBehavior: t1_2,
    val pagerState: PagerState
) : androidx.compose.foundation.gestures.o0_2 {
    override suspend fun a(scope: `ScrollingLogic$doFlingAnimation$2$a`, f: Float): Float {
        val result = this.flingBehavior.b(scope, f, c0_2(1, this, scope))
        val floatValue = (result as Number).toFloat()
        val pagerState = this.pagerState
        // The snap branch runs only for a nonzero offset under 0.001, such as 0.0004. An offset of
        // exactly 0 or of 0.001 or more is left as it is.
        if (pagerState.m() == 0.0f || !(abs(pagerState.m().toDouble()) < 0.001)) {
            val m = pagerState.m()
        } else {
            // A tiny leftover offset is dropped by snapping back onto the current page.
            val page = pagerState.l()
            if (pagerState.k.a()) {
                (pagerState.p.value as g0_2).s.launch {
                    pagerState.c(MutatePriority.PreventUserInput) { }
                }
            }
            pagerState.v(0.0f, page, false)
        }
        return floatValue
    }
}
