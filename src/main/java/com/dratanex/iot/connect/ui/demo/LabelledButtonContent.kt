package com.dratanex.iot.connect.ui.demo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import com.dratanex.iot.connect.ui.user.UiHelpers

/** Compose 按钮内容：传入的文本。 */
class LabelledButtonContent(private val text: String) :
    (RowScope, Composer, Int) -> Unit {
    override fun invoke(
        button: RowScope,
        composer: Composer,
        slotIdx: Int
    ) {
        // The label comes from the constructor, unlike the fixed clear-log texts; the size is 14.
        if (composer.r(slotIdx and 1, (slotIdx and 17) != 16)) {
            TextKt.b(text, null, 0L, UiHelpers.intToTextUnit(14), null, null, null, 0L, null, null, 0L, 0, false,
                0, 0, null, null, composer, 3072, 0, 131062)
        } else {
            composer.J()
        }
    }
}
