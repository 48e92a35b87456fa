/*
 * Untyped slot lambda whose first argument is Any, so one class can serve both a button row, where
 * it is ignored, and a caller that passes a v.c_2. Both branches test bit masks on the incoming
 * flags and call composer.J when the test fails.
 */
package com.dratanex.iot.connect.ui.demo

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.u0_2
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.dratanex.iot.connect.ui.user.UiHelpers

// mode 0：“清空日志”按钮文本；其余：整宽、定高、按 colors.c 着色的 Box。
class DemoButtonOrBoxContent(private val mode: Int) :
    (Any, Composer, Int) -> Unit {
    override fun invoke(
        button: Any,
        composer: Composer,
        slotIdx: Int
    ) {
        when (mode) {
            0 -> {
                // mode 0 hands composer.r the same slotIdx and 1 value and 17/16 comparison that
                // the other row-content classes give shouldExecute.
                if (composer.r(slotIdx and 1, (slotIdx and 17) != 16)) {
                    // Caption size comes from UiHelpers.intToTextUnit(14), and this invoke's
                    // composer is passed straight on to TextKt.b.
                    TextKt.b("清空日志", null, 0L, UiHelpers.intToTextUnit(14), null, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 3078, 0, 131062)
                } else {
                    composer.J()
                }
            }
            else -> {
                // The cast throws ClassCastException if a non-zero mode is used with anything
                // other than a v.c_2.
                val colors = button as v.c_2
                var changed = slotIdx
                // When neither bit of 6 is set, 4 or 2 is ORed in from composer.S(colors); for
                // example, slotIdx 0 becomes 4 or 2, while a value already holding either bit is
                // kept.
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.S(colors)) 4 else 2
                }
                // Masks 19 and 18 include the bits added above: changed 18 gives false, while 20
                // gives 20 and 19 = 16, which differs from 18.
                if (composer.r(changed and 1, (changed and 19) != 18)) {
                    // The modifier is built inside out: u0_2.k on Modifier, SizeKt.a appended,
                    // SizeKt.c with v.f_2.k, and then a background of colors.c.
                    androidx.compose.foundation.layout.i_2.a(
                        BackgroundKt.b(
                            SizeKt.c(u0_2.k(Modifier, 0f, v.f_2.l, 1).then(SizeKt.a), v.f_2.k),
                            colors.c,
                            androidx.compose.ui.graphics.u0_2.a
                        ),
                        composer,
                        0
                    )
                } else {
                    composer.J()
                }
            }
        }
    }
}
