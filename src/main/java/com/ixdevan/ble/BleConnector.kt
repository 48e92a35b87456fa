/*
 * Declares the BLE operations the program depends on: connection state, connect and disconnect,
 * characteristic writes, notification control and MTU negotiation. Results are reported through
 * callbacks. Only two members have default bodies.
 */
package com.ixdevan.ble

import ble.callback.BleGattCallback
import ble.device.BleDevice
import com.dratanex.device.ble.MtuCallback
import com.dratanex.device.ble.NotifyCallback
import com.dratanex.device.ble.WriteCallback

interface BleConnector {
    fun isConnected(mac: String): Boolean
    fun connect(mac: String, callback: BleGattCallback)
    fun disconnect(device: BleDevice)
    fun writeData(device: BleDevice, uuidService: String, uuidWrite: String, data: ByteArray, callback: WriteCallback)
    /** Default routes to writeData if not overridden. */
    fun writeDataWithFlag(device: BleDevice, uuidService: String, uuidWrite: String, data: ByteArray, writeWithResponse: Boolean, callback: WriteCallback) {
        writeData(device, uuidService, uuidWrite, data, callback)
    }
    /**
     * The default body returns at once without scanning.
     */
    suspend fun warmupScan(timeoutMs: Long) {}
    fun enableNotify(device: BleDevice, uuidService: String, uuidNotify: String, callback: NotifyCallback)
    fun disableNotify(device: BleDevice, uuidService: String, uuidNotify: String)
    fun unregisterNotify(device: BleDevice, uuidService: String, uuidNotify: String)
    fun clearMtuCallback(device: BleDevice)
    fun requestMtu(device: BleDevice, mtu: Int, callback: MtuCallback)
}
