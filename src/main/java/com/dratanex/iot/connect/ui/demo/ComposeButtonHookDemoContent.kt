/*
 * Row-content lambda for the item-14 Compose Button, emitting its caption at 13 sp through
 * demoButtonText or skipping when nothing needs recomposing.
 */
package com.dratanex.iot.connect.ui.demo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.unit.sp

// ---- Compose Button 的文本内容（不应被 hook）----

class ComposeButtonHookDemoContent : (RowScope, Composer, Int) -> Unit {
    @OptIn(InternalComposeApi::class)
    override fun invoke(
        button: RowScope,
        composer: Composer,
        slotIdx: Int
    ) {
        // Example: slotIdx 17 gives 17 and 17 = 17, which differs from 16, so the first argument
        // is true and the second is 1.
        if (composer.shouldExecute((slotIdx and 17) != 16, slotIdx and 1)) {
            demoButtonText("14. Compose Button onClick (不应被hook)", 13.sp, composer)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
