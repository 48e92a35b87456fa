/*
 * Extends the platform GATT callback with three extra hooks: a status change tied to a BleDevice
 * and its BluetoothGatt, a device change, and an error carrying a BleException. Requires API 18.
 */
package ble.callback;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import com.jmesh.blebase.exception.BleException;

import ble.device.BleDevice;

@TargetApi(18)
public abstract class BleGattCallback extends BluetoothGattCallback {

    public abstract void onStatusChanged(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDeviceChanged(BleDevice device);

    public abstract void onError(BleException exception);
}
