/*
 * Waits 200 ms, then refreshes the input dialog's validation state.
 */
package com.dratanex.uikit.dialog

import kotlinx.coroutines.delay

internal suspend fun UInputDialog.configureInputDelay() {
    delay(200)
    updateState()
}
