package com.dratanex.iot.connect.ui.demo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import com.dratanex.iot.connect.ui.user.UiHelpers

class ClearLogButtonAltContent : (RowScope, Composer, Int) -> Unit {
    override fun invoke(
        button: RowScope,
        composer: Composer,
        slotIdx: Int
    ) {
        if (composer.r(slotIdx and 1, (slotIdx and 17) != 16)) {
            // Same as the other clear-log content except the text size is 13 instead of 14.
            TextKt.b("清空日志", null, 0L, UiHelpers.intToTextUnit(13), null, null, null, 0L, null, null, 0L, 0, false,
                0, 0, null, null, composer, 3078, 0, 131062)
        } else {
            composer.J()
        }
    }
}
