package com.jmesh.blebase.bluetooth.broadcast

/** A device's advertisement: the product id (three bytes) and the product's own user data after it. */
class UgBroadcastData(val productId: Int, val userData: ByteArray?) {
    /** The classic-Bluetooth link state a charger reports in its status byte. */
    enum class DeviceStatus { CLASSIC_BT_DISCONNECTED, CLASSIC_BT_CONNECTED, RESERVED }
}
