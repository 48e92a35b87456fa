/*
 * Adapts a `PagerState` to the `g1_2` interface by reading its layout info `n()` and its page
 * count `o()`. Scrolling runs `v` inside a mutation at Default priority, so it goes through the
 * state's `c` path like other mutations. `reverseLayout` only changes the order of the semantics
 * values.
 */
package androidx.compose.foundation.pager

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.layout.g1_2

class g_2(
    val pagerState: PagerState,
    val reverseLayout: Boolean
) : g1_2 {

    override fun a(): Int {
        val pagerState = this.pagerState
        val g1 = pagerState.n().g()
        // The result is the sum of the layout info's `e()` and `g()` values.
        return pagerState.n().e() + g1
    }

    override fun b(): Float {
        val pagerState = this.pagerState
        return n0_2.a(pagerState.n(), pagerState.o())
    }

    override suspend fun c(page: Int) {
        val pagerState = this.pagerState
        pagerState.c(MutatePriority.Default) {
            // Moves to `page` with a zero offset fraction. Here the last flag is true, whereas the
            // fling wrapper passes false.
            pagerState.v(0.0f, page, true)
        }
    }

    override fun d(): androidx.compose.ui.semantics.d_2 {
        val reverse = this.reverseLayout
        val pagerState = this.pagerState
        // With a page count of 5, the values are built as (5, 1) when reversed and as (1, 5)
        // otherwise.
        if (reverse) {
            return androidx.compose.ui.semantics.d_2(pagerState.o(), 1)
        }
        return androidx.compose.ui.semantics.d_2(1, pagerState.o())
    }

    override fun e(): Int {
        val info = this.pagerState.n()
        // Vertical pagers read the low 32 bits of the packed size, others the high 32 bits.
        if (info.a() == Orientation.Vertical) {
            return (info.d() and 0xFFFFFFFFL).toInt()
        }
        return (info.d() shr 32).toInt()
    }

    override fun f(): Float {
        return com.th3rdwave.safeareacontext.f_2.h(this.pagerState)
    }
}
