package com.dratanex.iot.connect.ui.demo

import androidx.compose.runtime.DisposableEffectResult

/** The result of an effect that has nothing to undo when it leaves the composition. */
class EmptyDisposable : DisposableEffectResult {
    override fun dispose() {}
}
