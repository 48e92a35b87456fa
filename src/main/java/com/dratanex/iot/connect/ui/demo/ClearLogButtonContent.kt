package com.dratanex.iot.connect.ui.demo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import com.dratanex.iot.connect.ui.user.UiHelpers

class ClearLogButtonContent : (RowScope, Composer, Int) -> Unit {
    override fun invoke(
        button: RowScope,
        composer: Composer,
        slotIdx: Int
    ) {
        // With slotIdx 16, (16 and 17) is 16, so the second argument is false.
        if (composer.r(slotIdx and 1, (slotIdx and 17) != 16)) {
            TextKt.b("清空日志", null, 0L, UiHelpers.intToTextUnit(14), null, null, null, 0L, null, null, 0L, 0, false,
                0, 0, null, null, composer, 3078, 0, 131062)
        } else {
            composer.J()
        }
    }
}
