/*
 * Each property is read and written through a delegate over the SavedStateHandle. The component
 * flag falls back to false and the custom name falls back to an empty string.
 */
package com.dratanex.rnmodule.rn

import androidx.lifecycle.SavedStateHandle
import com.dratanex.commonui.viewmodel.BaseViewModel
import org.koin.core.annotation.KoinViewModel
import savedstate.SavedStateDelegate
import savedstate.getValue
import savedstate.setValue

@KoinViewModel
class ReactNativeViewModel(savedStateHandle: SavedStateHandle) : BaseViewModel(savedStateHandle) {
    var deviceId: String? by savedStateHandle

    var deviceName: String? by savedStateHandle

    var productName: String? by savedStateHandle

    var useCustomComponentName: Boolean by SavedStateDelegate(savedStateHandle, false)

    var customComponentName: String by SavedStateDelegate(savedStateHandle, "")
}
