/*
 * Dismisses the dialog once a SwitchSuccess effect arrives.
 */
package com.dratanex.iot.connect.ui.dialog

import com.dratanex.iot.connect.viewModel.EnvUiEffect

internal fun EvnDialog.handleUiEffect(effect: EnvUiEffect) {
    when (effect) {
        is EnvUiEffect.SwitchSuccess -> {
            dismiss()
        }
    }
}
