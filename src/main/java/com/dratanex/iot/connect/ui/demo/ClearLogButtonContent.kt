/*
 * Same clear-log row content as ClearLogButtonAltContent but at 14 sp; the caption is emitted only
 * when Composer.shouldExecute allows it.
 */
package com.dratanex.iot.connect.ui.demo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.unit.sp

class ClearLogButtonContent : (RowScope, Composer, Int) -> Unit {
    @OptIn(InternalComposeApi::class)
    override fun invoke(
        button: RowScope,
        composer: Composer,
        slotIdx: Int
    ) {
        if (composer.shouldExecute((slotIdx and 17) != 16, slotIdx and 1)) {
            demoButtonText("清空日志", 14.sp, composer)
        } else {
            // skipToGroupEnd leaves the caption from the previous composition in place instead of
            // emitting it again.
            composer.skipToGroupEnd()
        }
    }
}
