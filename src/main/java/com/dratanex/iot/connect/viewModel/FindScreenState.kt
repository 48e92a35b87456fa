package com.dratanex.iot.connect.viewModel

/** What the find-target page shows: the scan, its result, or why it cannot scan. */
enum class FindScreenState {
    Idle,
    ScanningWithDevices,
    ScanFound,
    ScanEmpty,
    BleOff,
    NoPermission,
    NoLocationPermission,
    LocationServiceOff,
}
