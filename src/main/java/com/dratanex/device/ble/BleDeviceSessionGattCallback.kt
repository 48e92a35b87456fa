/*
 * Turns GATT connection events into updates on a BleDeviceSession. An error clears the session's
 * active channel and shows the error text to the user, a status change finishes the connection,
 * and a device change detaches all servers.
 */
package com.dratanex.device.ble

import android.bluetooth.BluetoothGatt
import ble.callback.BleGattCallback as GattConnectionCallback
import ble.device.BleDevice as BleDeviceInfo
import com.jmesh.blebase.exception.BleException
import com.jmesh.blebase.exception.ConnectException
import com.dratanex.common.ext.launchCoroutine
import formatting.BytesFormatter
import logging.AppLogger
import app.navigation.Action
import app.navigation.Text

internal class BleDeviceSessionGattCallback(
    private val session: BleDeviceSession,
) : GattConnectionCallback() {
    override fun onError(e: BleException) {
        val msg = buildString {
            append(e.description)
            // Only a ConnectException adds its GATT status, and only to the log message.
            if (e is ConnectException) append(", gattStatus=${e.gattStatus}")
        }
        AppLogger.d("BleDeviceSession", "[${session.getDeviceTag()}] onConnectFail: $msg")
        session.activeChannel = null
        // The user sees just the description, without the GATT status.
        session.userAction.value =
            Action.Dispatch(Text.LiteralText(e.description))
    }

    override fun onStatusChanged(bleDevice: BleDeviceInfo, gatt: BluetoothGatt, status: Int) {
        AppLogger.e("BleDeviceSession", "onConnectSuccess, status: $status")
        // Finishing runs as a coroutine on the session's dispatcher inside its scope, so this
        // callback returns without waiting for it.
        session.sessionScope.launchCoroutine(session.dispatcher) {
            session.finalizeConnection(bleDevice)
        }
    }

    override fun onDeviceChanged(bleDevice: BleDeviceInfo) {
        AppLogger.e(
            "BleDeviceSession",
            "onDisConnected, name:${bleDevice.name} mac: ${BytesFormatter.format(bleDevice.mac)}"
        )
        session.detachAllServers()
        AppLogger.e("BleDeviceSession", "onDisConnected: ${BytesFormatter.format(bleDevice.mac)}")
    }
}
