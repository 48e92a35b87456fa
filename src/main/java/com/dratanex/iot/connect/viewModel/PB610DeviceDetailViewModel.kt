package com.dratanex.iot.connect.viewModel

/**
 * The PB610 detail screen's view model. Only its connection states are in the build yet (the
 * detail themes are keyed by them); the screen itself is not.
 */
class PB610DeviceDetailViewModel {
    enum class ConnectionState { CONNECTED, CONNECTING, DISCONNECTED }
}
