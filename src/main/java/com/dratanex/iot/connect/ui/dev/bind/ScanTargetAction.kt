/*
 * Callback whose argument types depend on kind. With 0, arg must be a ScanTargetDevFragment and
 * the parameter a dialog whose confirm opens the app market. Otherwise arg must be a WifiBandType,
 * and its enum name is written into route params under the key wifiBandType.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.iot.connect.domain.WifiBandType
import com.dratanex.uikit.dialog.DialogSlotBase
import navigation.MessageDispatcher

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
                val fragment = arg as ScanTargetDevFragment
                val dialog = p1 as DialogSlotBase<*>
                dialog.onConfirm = { fragment.openAppMarket() }
            }
            else -> {
                val band = arg as WifiBandType
                val builder = p1 as MessageDispatcher.RouteParams
                builder.putParams("wifiBandType", band.name)
            }
        }
    }
}
