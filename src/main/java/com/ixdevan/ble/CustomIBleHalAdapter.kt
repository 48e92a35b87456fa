/*
 * Implements BleConnector as a singleton with no fields of its own; it works on
 * BleManager.Holder.instance and that manager's pool of BleBluetooth entries. connect records a
 * new BleBluetooth in the pool's pending map before connecting. Later calls look up the device's
 * pool entry and either fail through the callback or return quietly when there is none. Notify and
 * MTU requests store their callback on the BleBluetooth under its lock, hand it the operator's
 * handler and post a delayed timeout message, which is removed again when the GATT call is
 * refused. isConnected also prunes pool entries that are no longer connected.
 */
package com.ixdevan.ble

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.os.Looper
import android.util.Log
import ble.callback.BleGattCallback
import ble.callback.BleScanCallback
import ble.device.BleDevice
import ble.manager.BleManager
import com.jmesh.blebase.bluetooth.BleBluetooth
import com.jmesh.blebase.exception.OtherException
import com.dratanex.device.ble.MtuCallback
import com.dratanex.device.ble.NotifyCallback
import com.dratanex.device.ble.WriteCallback
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

object CustomIBleHalAdapter : BleConnector {
    /**
     * Completes the given deferred once the scan ends or fails to start; the devices it sees are
     * ignored.
     */
    class WarmupScanCallback(private val finished: CompletableDeferred<Unit>) : BleScanCallback() {
        override fun onScanning(bleDevice: BleDevice) {}
        override fun onScanFinished(scanResultList: List<BleDevice>) { finished.complete(Unit) }
        /**
         * A successful start completes the deferred only later, in onScanFinished. A failed start
         * completes it here, so warmupScan does not wait out the whole timeout.
         */
        override fun onScanStarted(success: Boolean) {
            if (!success) finished.complete(Unit)
        }
    }
    /**
     * Suspends until the scan reports it has finished or failed. The wait is capped at timeout +
     * 500 ms, for example 3000 gives 3500 ms. The finally block cancels the scan on every exit,
     * including coroutine cancellation. It returns at once when Bluetooth is off.
     */
    override suspend fun warmupScan(timeout: Long) {
        val manager = BleManager.Holder.instance
        if (!manager.isBluetoothEnabled()) return
        val finished = CompletableDeferred<Unit>()
        try {
            runCatching { manager.cancelScan() }
            // If startScan throws, the deferred is completed here so the wait below ends
            // immediately.
            runCatching { manager.startScan(WarmupScanCallback(finished), timeout.toInt()) }
                .onFailure { finished.complete(Unit) }
            withTimeoutOrNull(timeout + 500L) { finished.await() }
        } finally {
            runCatching { manager.cancelScan() }
        }
    }
    /**
     * Values from 23 through 1024 inclusive are sent. Outside that range, or when the device has
     * no pool entry, onFailure is called and no GATT request is made. Otherwise the result is
     * expected through the mtuCallback stored on the BleBluetooth, with the posted message firing
     * after 5000 ms.
     */
    override fun requestMtu(device: BleDevice, mtu: Int, callback: MtuCallback) {
        val manager = BleManager.Holder.instance
        if (mtu > 1024) {
            Log.e("a", "requiredMtu should lower than 512 !")
            callback.onFailure(OtherException("requiredMtu should lower than 512 !"))
            return
        }
        if (mtu < 23) {
            Log.e("a", "requiredMtu should higher than 23 !")
            callback.onFailure(OtherException("requiredMtu should higher than 23 !"))
            return
        }
        val bleBluetooth = manager.pool.getBleBluetooth(device)
        if (bleBluetooth == null) {
            callback.onFailure(OtherException("This device is not connected!"))
            return
        }
        val session = bleBluetooth.newOperator()
        // 97: MTU request message, posted as a 5 s timeout
        session.handler.removeMessages(97)
        callback.handler = session.handler
        // This is the same lock that clearMtuCallback takes when it nulls this field.
        synchronized(session.bleBluetooth) { session.bleBluetooth.mtuCallback = callback }
        session.handler.sendMessageDelayed(session.handler.obtainMessage(97, callback), 5000L)
        // On refusal the pending timeout is removed first, so it is not delivered after the
        // failure has already been reported.
        if (!session.gatt.requestMtu(mtu)) {
            session.handler.removeMessages(97)
            callback.onFailure(OtherException("gatt requestMtu fail"))
        }
    }
    override fun enableNotify(device: BleDevice, uuidService: String, uuidNotify: String, callback: NotifyCallback) {
        val bleBluetooth = BleManager.Holder.instance.pool.getBleBluetooth(device)
        if (bleBluetooth == null) {
            callback.onFailure(OtherException("This device not connect!"))
            return
        }
        val session = bleBluetooth.newOperator()
        session.selectCharacteristic(uuidService, uuidNotify)
        val readData = session.characteristic
        // The bitwise and yields either 0 or the PROPERTY_NOTIFY bit. So <= 0 means the
        // characteristic cannot notify; a missing characteristic fails the same way.
        if (readData == null || (readData.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) <= 0) {
            callback.onFailure(OtherException("this characteristic not support notify!"))
        } else {
            session.clearNotifyMessages()
            callback.key = uuidNotify
            callback.handler = session.handler
            // The callback is registered under uuidNotify before setNotification runs, so it is in
            // place when the operator starts enabling.
            synchronized(session.bleBluetooth) { session.bleBluetooth.notifyCallbacks.put(uuidNotify, callback) }
            // 17: notify start message, posted as a 5 s timeout
            session.handler.sendMessageDelayed(
                session.handler.obtainMessage(17, callback), 5000L
            )
            session.setNotification(session.gatt, session.characteristic, true, callback)
        }
    }
    /**
     * Returns silently when there is no pool entry, when the characteristic is missing or lacks
     * notify, or when setNotification returns false. Only a successful disable removes the
     * callback registered under uuidNotify.
     */
    override fun disableNotify(device: BleDevice, uuidService: String, uuidNotify: String) {
        val bleBluetooth = BleManager.Holder.instance.pool.getBleBluetooth(device) ?: return
        val session = bleBluetooth.newOperator()
        session.selectCharacteristic(uuidService, uuidNotify)
        val characteristic = session.characteristic
        val disabled = characteristic != null &&
            (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 &&
            session.setNotification(session.gatt, session.characteristic, false, null)
        if (!disabled) return
        synchronized(bleBluetooth) {
            if (bleBluetooth.notifyCallbacks.containsKey(uuidNotify)) bleBluetooth.notifyCallbacks.remove(uuidNotify)
        }
    }
    /**
     * Disables directly on the BluetoothGatt instead of through setNotification. It first turns
     * off local delivery, then writes DISABLE_NOTIFICATION_VALUE to the configuration descriptor
     * so the remote side stops sending. Each refusal along the way removes the indicate-start
     * message and leaves the callback registered.
     */
    override fun unregisterNotify(device: BleDevice, uuidService: String, uuidNotify: String) {
        val bleBluetooth = BleManager.Holder.instance.pool.getBleBluetooth(device) ?: return
        val session = bleBluetooth.newOperator()
        session.selectCharacteristic(uuidService, uuidNotify)
        val characteristic = session.characteristic
        var disabled = false
        if (characteristic != null && (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            val gatt = session.gatt
            val target = session.characteristic
            // 33: indicate start message
            if (gatt != null && target != null) {
                if (!gatt.setCharacteristicNotification(target, false)) {
                    session.handler.removeMessages(33)
                } else {
                    // Client Characteristic Configuration descriptor
                    val descriptor = target.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))
                    if (descriptor == null) {
                        session.handler.removeMessages(33)
                    } else {
                        descriptor.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                        // A true result from writeDescriptor only means the write was started; the
                        // descriptor outcome is reported later through the GATT callback.
                        disabled = gatt.writeDescriptor(descriptor)
                        if (!disabled) {
                            session.handler.removeMessages(33)
                        }
                    }
                }
            } else {
                session.handler.removeMessages(33)
            }
        }
        // The entry is removed from notifyCallbacks only after writeDescriptor has accepted the
        // write.
        if (!disabled) return
        synchronized(bleBluetooth) {
            if (bleBluetooth.notifyCallbacks.containsKey(uuidNotify)) bleBluetooth.notifyCallbacks.remove(uuidNotify)
        }
    }
    /**
     * Nulls the device's mtuCallback under the BleBluetooth lock that requestMtu also uses. It
     * does nothing when the pool or the device's entry is missing.
     */
    override fun clearMtuCallback(device: BleDevice) {
        val bleBluetooth = BleManager.Holder.instance.pool?.getBleBluetooth(device) ?: return
        synchronized(bleBluetooth) { bleBluetooth.mtuCallback = null }
    }
    override fun writeDataWithFlag(device: BleDevice, uuidService: String, uuidWrite: String, data: ByteArray, writeWithResponse: Boolean, callback: WriteCallback) {
        BleManager.Holder.instance.writeDataWithFlag(device, uuidService, uuidWrite, data, writeWithResponse, callback)
    }
    /**
     * Uses the same BleManager path as writeDataWithFlag, with writeWithResponse always false.
     */
    override fun writeData(device: BleDevice, uuidService: String, uuidWrite: String, data: ByteArray, callback: WriteCallback) {
        BleManager.Holder.instance.writeDataWithFlag(device, uuidService, uuidWrite, data, false, callback)
    }
    /**
     * Acts only on devices present in the pool's connected map; pending or unknown devices are
     * ignored. The check and the disconnect call both happen while holding the pool lock.
     */
    override fun disconnect(device: BleDevice) {
        val pool = BleManager.Holder.instance.pool ?: return
        synchronized(pool) {
            if (pool.connectedMap.containsKey(device.key)) pool.getBleBluetooth(device).disconnect()
        }
    }
    /**
     * Builds a fresh BleDevice from the uppercased MAC. It reports onError when Bluetooth is off
     * or no remote device was returned, and only logs a warning when called off the main thread.
     * It then starts the connection, using the manager's scanTimeout as the timeout.
     */
    override fun connect(mac: String, callback: BleGattCallback) {
        val manager = BleManager.Holder.instance
        val timeout = manager.scanTimeout
        // getRemoteDevice accepts only addresses with uppercase hex digits, so a lowercase MAC
        // would be rejected without this step.
        val addr = mac.uppercase()
        val remote = manager.adapter.getRemoteDevice(addr)
        val d = BleDevice(remote, 0, null, 0L)
        if (!manager.isBluetoothEnabled()) {
            Log.e("a", "Bluetooth not enable!")
            callback.onError(OtherException("Bluetooth not enable!"))
            return
        }
        if (Looper.myLooper() == null || Looper.myLooper() != Looper.getMainLooper()) {
            Log.w("a", "Be careful: currentThread is not MainThread!")
        }
        if (d.bluetoothDevice == null) {
            callback.onError(OtherException("Not Found Device Exception Occurred!"))
            return
        }
        val pool = manager.pool
        var bleBluetooth: BleBluetooth
        synchronized(pool) {
            bleBluetooth = BleBluetooth(d)
            // The new instance is stored only when no pending entry has the same key.
            if (!pool.pendingMap.containsKey(bleBluetooth.key)) pool.pendingMap.put(bleBluetooth.key, bleBluetooth)
        }
        bleBluetooth.connect(d, callback, timeout)
    }
    /**
     * Works in two passes. First, under the pool lock, every entry with no device or a GATT state
     * other than STATE_CONNECTED is removed, and the remaining devices are collected. Then the
     * first device whose mac equals mac is queried again. The comparison is case-sensitive, unlike
     * connect, which uppercases.
     */
    override fun isConnected(mac: String): Boolean {
        val manager = BleManager.Holder.instance
        val pool = manager.pool
        val devices: List<BleDevice?>? = if (pool == null) null else synchronized(pool) {
            val bleBluetoothList = pool.bleBluetoothList
            for (i in bleBluetoothList.indices) {
                val ble = bleBluetoothList[i]
                val d = ble.bleDevice
                val st = if (d != null) manager.bluetoothManager.getConnectionState(d.bluetoothDevice, BluetoothProfile.GATT) else BluetoothProfile.STATE_DISCONNECTED
                if (st != BluetoothProfile.STATE_CONNECTED) pool.removeBleBluetooth(ble)
            }
            pool.bleBluetoothList.filterNotNull().map { it.bleDevice }
        }
        for (d in devices!!) {
            if (d != null && d.mac == mac) {
                // The state is read again outside the lock, so a link that dropped after the
                // pruning pass yields false.
                val st = manager.bluetoothManager.getConnectionState(d.bluetoothDevice, BluetoothProfile.GATT)
                return st == BluetoothProfile.STATE_CONNECTED
            }
        }
        return false
    }
}
