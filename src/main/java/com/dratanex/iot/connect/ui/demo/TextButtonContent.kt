package com.dratanex.iot.connect.ui.demo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import com.dratanex.iot.connect.ui.user.UiHelpers

/** Compose 按钮内容：Material 文本。 */
class TextButtonContent(private val text: String) :
    (RowScope, Composer, Int) -> Unit {
    override fun invoke(
        button: RowScope,
        composer: Composer,
        slotIdx: Int
    ) {
        // With slotIdx 16 the second argument is false; with 0 or 17 it is true.
        if (composer.r(slotIdx and 1, (slotIdx and 17) != 16)) {
            TextKt.b(text, null, 0L, UiHelpers.intToTextUnit(14), null, null, null, 0L, null, null, 0L, 0, false,
                0, 0, null, null, composer, 3072, 0, 131062)
        } else {
            composer.J()
        }
    }
}
