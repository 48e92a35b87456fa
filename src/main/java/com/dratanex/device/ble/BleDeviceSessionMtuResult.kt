package com.dratanex.device.ble

import bledevice.BleDeviceInfo

// MTU requested while finalizing a new connection.
internal suspend fun BleDeviceSession.requestMtu(bleDevice: BleDeviceInfo): Result<Int> {
    // Asks for 512; the granted size comes back in the Result.
    return requestMtu(bleDevice, 512)
}
