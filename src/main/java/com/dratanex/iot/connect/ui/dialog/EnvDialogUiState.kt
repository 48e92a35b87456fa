/*
 * Pushes each state's envList into the adapter, if one exists.
 */
package com.dratanex.iot.connect.ui.dialog

import com.dratanex.iot.connect.viewModel.EnvUiState

internal fun EvnDialog.handleUiState(state: EnvUiState) {
    adapter?.setItems(state.envList)
}
