package com.dratanex.iot.connect.viewModel

/** What the add-device screen's scan is doing, or what keeps it from scanning. */
sealed interface ScanUiState {
    object Scanning : ScanUiState
    object ScanFinished : ScanUiState
    object NoPermission : ScanUiState
    object NoLocationPermission : ScanUiState
    object LocationServiceOff : ScanUiState
    object BleUnsupported : ScanUiState
    object BluetoothOff : ScanUiState
}
