package com.dratanex.iot.connect.ui.demo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import com.dratanex.iot.connect.ui.user.UiHelpers

// ---- Compose Button 的文本内容（不应被 hook）----

class ComposeButtonHookDemoContent : (RowScope, Composer, Int) -> Unit {
    override fun invoke(
        button: RowScope,
        composer: Composer,
        slotIdx: Int
    ) {
        // The RowScope argument is unused; only the composer and the slotIdx bits decide which
        // branch runs.
        if (composer.r(slotIdx and 1, (slotIdx and 17) != 16)) {
            TextKt.b("14. Compose Button onClick (不应被hook)", null, 0L, UiHelpers.intToTextUnit(13), null, null, null,
                0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3078, 0, 131062)
        } else {
            composer.J()
        }
    }
}
