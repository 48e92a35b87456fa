/*
 * Enum of four Wi-Fi setup steps; the declared order sets each ordinal.
 */
package com.dratanex.iot.connect.viewModel

enum class WifiSetupStep {
    None,
    SendingWifi,
    Binding,
    Success
}
