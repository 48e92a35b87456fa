/*
 * Row-content lambda that emits whatever text it was built with at 14 sp through demoButtonText,
 * or skips its group when shouldExecute returns false.
 */
package com.dratanex.iot.connect.ui.demo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.unit.sp

/** Compose 按钮内容：传入的文本。 */
class LabelledButtonContent(private val text: String) :
    (RowScope, Composer, Int) -> Unit {
    @OptIn(InternalComposeApi::class)
    override fun invoke(
        button: RowScope,
        composer: Composer,
        slotIdx: Int
    ) {
        // Example: slotIdx 16 makes the first argument false and the second 0; any slotIdx whose
        // bits 17 do not equal 16 makes it true.
        if (composer.shouldExecute((slotIdx and 17) != 16, slotIdx and 1)) {
            demoButtonText(text, 14.sp, composer)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
