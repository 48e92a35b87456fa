/*
 * Collects flow only while the dialog is at least STARTED, passing block each value that
 * areEquivalent deems different from the one before.
 */
package com.dratanex.iot.connect.ui.dialog

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend inline fun EvnDialog.collectInStart(
    flow: Flow<Any?>,
    noinline areEquivalent: (Any?, Any?) -> Boolean,
    crossinline block: suspend (Any?) -> Unit
) {
    // Collection is cancelled on stop and restarted on start, so the first value is delivered
    // again after each restart.
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.distinctUntilChanged(areEquivalent).collect { value ->
            block(value)
        }
    }
}
