package com.dratanex.iot.connect.ui.dev.bind

import androidx.compose.animation.core.j1_2
import com.dratanex.iot.connect.domain.WifiBandType
import com.dratanex.uikit.dialog.DialogBuilder
import navigation.NavGraphBuilder

/**
 * 0：设置弹框的确认回调；其他：写入 Wi-Fi 频段导航参数
 */
class ScanTargetAction(
    private val arg: Any,
    private val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // The types depend on kind. Kind 0 expects a fragment and a DialogBuilder;
                // otherwise a WifiBandType and a NavGraphBuilder.
                val fragment = arg as ScanTargetDevFragment
                val dialog = p1 as DialogBuilder
                dialog.onConfirm = j1_2(fragment, 16)
            }
            else -> {
                val band = arg as WifiBandType
                val builder = p1 as NavGraphBuilder
                // The enum name is stored, so renaming a WifiBandType constant changes the passed
                // value.
                builder.putString("wifiBandType", band.name)
            }
        }
    }
}
