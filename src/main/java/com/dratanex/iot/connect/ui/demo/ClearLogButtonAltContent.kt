/*
 * Button row-content lambda that emits the clear-log caption at 13 sp through demoButtonText, or
 * skips its group when Composer.shouldExecute returns false.
 */
package com.dratanex.iot.connect.ui.demo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.unit.sp

class ClearLogButtonAltContent : (RowScope, Composer, Int) -> Unit {
    @OptIn(InternalComposeApi::class)
    override fun invoke(
        button: RowScope,
        composer: Composer,
        slotIdx: Int
    ) {
        // Example: slotIdx 16 gives 16 and 17 = 16, so the first argument is false and the second
        // is 0; slotIdx 0 gives true.
        if (composer.shouldExecute((slotIdx and 17) != 16, slotIdx and 1)) {
            demoButtonText("清空日志", 13.sp, composer)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
