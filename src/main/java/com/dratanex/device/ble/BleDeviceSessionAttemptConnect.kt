package com.dratanex.device.ble

internal fun BleDeviceSession.attemptConnect() {
    // The outcome arrives later through the callbacks in gattListener.value.
    halAdapter.connect(macAddress, gattListener.value)
}
