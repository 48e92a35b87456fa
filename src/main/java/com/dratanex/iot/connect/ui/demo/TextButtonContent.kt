/*
 * Row-content lambda whose body matches LabelledButtonContent: it emits the given text at 14 sp
 * through demoButtonText, or skips its group.
 */
package com.dratanex.iot.connect.ui.demo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.unit.sp

/** Compose 按钮内容：Material 文本。 */
class TextButtonContent(private val text: String) :
    (RowScope, Composer, Int) -> Unit {
    @OptIn(InternalComposeApi::class)
    override fun invoke(
        button: RowScope,
        composer: Composer,
        slotIdx: Int
    ) {
        // Example: slotIdx 1 gives 1 and 17 = 1, which is not 16, so the first argument is true
        // and the second is 1.
        if (composer.shouldExecute((slotIdx and 17) != 16, slotIdx and 1)) {
            demoButtonText(text, 14.sp, composer)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
