/*
 * A single function object that routes a state-update call by kind, with the receiver fixed at
 * construction and the argument supplied on each call; kinds 0 and 1, and any unlisted kind,
 * delegate to helpers on other classes, while 2 and 3 return a changed copy of the
 * DeviceSetupUiState passed in.
 */
package com.dratanex.iot.connect.viewModel

import com.dratanex.care.domain.model.ProductGroup

/**
 * 按 kind 分派的状态更新 lambda。
 */
class LambdaDispatcher(val receiver: Any?, val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val res = when (kind) {
            0 -> `EnvViewModel$2`.applyState(
                receiver as EnvUiState?,
                (p1 as EnvUiState?)
            )
            1 -> `PB610ScreenSettingsViewModel$sendSettingsToDevice$1`.handleResult(
                receiver as PB610ScreenSettingsViewModel?,
                (p1 as Int?)
            )
            2 -> {
                // A null receiver is allowed, so kind 2 with null returns a copy whose findState
                // is cleared.
                val findState = receiver as FindState?
                val state = p1 as DeviceSetupUiState
                state.copy(findState = findState)
            }
            3 -> {
                // These casts are non-null, so a null receiver or state throws here.
                val viewModel = receiver as BleDeviceSetupViewModel
                val state = p1 as DeviceSetupUiState
                with(viewModel) { state.withScreen(ScreenState.Scanning) }
            }
            else -> ScanDeviceViewModel.withSelectedGroup(
                receiver as ProductGroup?,
                p1 as ScanDeviceUiState?
            )
        }

        return res
    }
}
