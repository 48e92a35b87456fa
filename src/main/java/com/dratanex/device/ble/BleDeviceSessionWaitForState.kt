package com.dratanex.device.ble

import kotlinx.coroutines.flow.first
import app.navigation.Action

/**
 * Suspends until stateFlow holds a matching value, returning at once if the current one matches.
 */
internal suspend fun BleDeviceSession.waitForState(predicate: (Action) -> Boolean): Action =
    stateFlow.first(predicate)
