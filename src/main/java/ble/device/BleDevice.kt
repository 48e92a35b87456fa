package ble.device

import android.bluetooth.BluetoothDevice

/** A BLE peripheral as scanning found it (or as made from its address to connect to it). */
open class BleDevice(
    val bluetoothDevice: BluetoothDevice?,
    var rssi: Int,
    @JvmField var scanRecord: ByteArray?,
    var timestampNanos: Long
) {
    /** The device's address, as the scanner compares it. */
    @JvmField val address: String? = bluetoothDevice?.address

    val mac: String? get() = address

    val name: String?
        get() = try {
            bluetoothDevice?.name
        } catch (e: SecurityException) {
            null
        }

    /** Identifies the device in the connection pool: its name followed by its address. */
    val key: String get() = (name ?: "") + (mac ?: "")
}
