/*
 * BLE connection state with an Int code for each state, which can be built from a navigation
 * Action.
 */
package com.dratanex.care.domain.model

/**
 * Connection state for a BLE device.
 */
enum class BleDeviceConnectState(val value: Int) {
    Connecting(1),
    Connected(2),
    Disconnected(0);

    val isConnected: Boolean get() = this == Connected

    companion object {
        /**
         * Idle maps to Connected and Active maps to Connecting; any other Action maps to
         * Disconnected.
         */
        fun fromState(state: app.navigation.Action): BleDeviceConnectState {
            return when (state) {
                is app.navigation.Action.Idle -> Connected
                is app.navigation.Action.Active -> Connecting
                else -> Disconnected
            }
        }
    }
}
