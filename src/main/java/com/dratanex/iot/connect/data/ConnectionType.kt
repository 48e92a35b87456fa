/*
 * Enumerates three connection kinds: Bluetooth, Wi-Fi and USB.
 */
package com.dratanex.iot.connect.data

enum class ConnectionType {
    BLUETOOTH, WIFI, USB
}
