/*
 * Keeps two language-list positions in the SavedStateHandle through SavedStateDelegate:
 * initPosition starts at -1 and position starts at 0.
 */
package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.SavedStateHandle
import com.dratanex.commonui.viewmodel.BaseViewModel
import org.koin.core.annotation.KoinViewModel
import savedstate.SavedStateDelegate

@KoinViewModel
class LanguageSetVM(savedStateHandle: SavedStateHandle) : BaseViewModel(savedStateHandle) {

    var initPosition by SavedStateDelegate(savedStateHandle, -1)

    var position by SavedStateDelegate(savedStateHandle, 0)
}
