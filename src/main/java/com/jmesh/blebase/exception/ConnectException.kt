package com.jmesh.blebase.exception

import android.bluetooth.BluetoothGatt

/** A connection that failed with a GATT status. */
class ConnectException(val bluetoothGatt: BluetoothGatt?, val gattStatus: Int) :
    BleException(101, "Gatt Exception Occurred! ")
