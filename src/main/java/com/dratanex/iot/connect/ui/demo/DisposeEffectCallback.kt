/*
 * Body of a DisposableEffect: on entering composition it turns on edge-to-edge for the given
 * activity, if there is one.
 */
package com.dratanex.iot.connect.ui.demo

import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.fragment.app.FragmentActivity

class DisposeEffectCallback(private val activity: FragmentActivity?) :
    (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * A null activity skips the call but still yields a result, since the effect must return one.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") scope: DisposableEffectScope): DisposableEffectResult {
        // 进入时对所在 Activity 启用 edge-to-edge
        activity?.enableEdgeToEdge()
        // EmptyDisposable is handed back as the effect's disposal result.
        return EmptyDisposable()
    }
}
