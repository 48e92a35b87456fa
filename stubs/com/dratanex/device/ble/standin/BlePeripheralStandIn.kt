// Stands in for the GATT side of a BLE peripheral (the app's devices are not rebuilt): the service
// and characteristics it offers, the largest MTU it grants, the packets the app writes to it and the
// packets it notifies back. Tests put one behind Robolectric's Bluetooth shadows, so the app reaches
// it through its own BLE HAL (see src/test/.../ble/GattStandInLink.kt).
package com.dratanex.device.ble.standin

import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue

interface BlePeripheralStandIn {
    val serviceUuid: UUID
    val writeUuid: UUID
    val notifyUuid: UUID

    /** The largest ATT MTU the peripheral accepts. */
    val maxMtu: Int

    /** The MTU negotiated with the app (23 until it asks). */
    var mtu: Int

    /** Packets to notify, oldest first. */
    val notifications: LinkedBlockingQueue<ByteArray>

    /** One packet the app wrote to [writeUuid]. */
    fun write(packet: ByteArray)
}
