/*
 * Runs one LE GATT link and routes its callbacks. connect arms a timeout on the main handler and
 * opens GATT. A connected state triggers service discovery, and only its success marks the link
 * connected, moves it into the pool and reports onStatusChanged. A timeout, failed discovery or
 * early disconnect instead closes the link, drops it from the pool and reports onError. Later GATT
 * callbacks look up the app's NotifyCallback, WriteCallback or MtuCallback by characteristic UUID
 * string and post the result to that callback's handler, or to the main thread when it has none.
 */
package com.jmesh.blebase.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.os.Looper
import android.os.Message
import ble.callback.BleGattCallback
import ble.device.BleDevice
import ble.manager.BleManager
import com.dratanex.device.ble.MtuCallback
import com.dratanex.device.ble.NotifyCallback
import com.dratanex.device.ble.WriteCallback
import com.jmesh.blebase.exception.OtherException
import java.util.UUID

/**
 * One GATT connection. It connects and discovers services, then reports the connection to the
 * app's [BleGattCallback] (onStatusChanged), a drop of it (onDeviceChanged) or a failure to connect
 * (onError). Notifications, writes and MTU changes go to the callbacks registered here; an
 * [Operator] works on one characteristic.
 */
class BleBluetooth(val bleDevice: BleDevice) {
    val key: String get() = bleDevice.key
    var mtuCallback: MtuCallback? = null
    /**
     * The three maps are keyed by characteristic UUID string and guarded by synchronized on this
     * object; lookups here compare keys ignoring case.
     */
    val notifyCallbacks = HashMap<String, NotifyCallback>()
    val indicateCallbacks = HashMap<String, NotifyCallback>()
    val writeCallbacks = HashMap<String, WriteCallback>()
    var gatt: BluetoothGatt? = null
        private set
    private var connectCallback: BleGattCallback? = null
    /**
     * Set to true only on the main thread once discovery succeeds; the timeout and the disconnect
     * handling use it to tell a failed connect from a dropped link.
     */
    private var connected = false
    private val mainHandler = Handler(Looper.getMainLooper())

    fun newOperator(): Operator = Operator(this)

    /**
     * Returns null without arming the timeout or connecting when the device has no
     * BluetoothDevice. The timeout is posted before connectGatt and fires only while connected is
     * still false. It is cancelled by close or by either outcome of discovery, since both clear
     * the main handler.
     */
    fun connect(device: BleDevice, callback: BleGattCallback, timeout: Long): BluetoothGatt? {
        connectCallback = callback
        val remote = device.bluetoothDevice ?: return null
        mainHandler.postDelayed({
            if (!connected) {
                close()
                BleManager.Holder.instance.pool.removeBleBluetooth(this)
                connectCallback?.onError(OtherException("connect timeout"))
            }
        }, timeout)
        // autoConnect false asks for a direct connection, and TRANSPORT_LE keeps a dual-mode
        // device on LE.
        gatt = remote.connectGatt(BleManager.Holder.instance.context, false, coreGattCallback, BluetoothDevice.TRANSPORT_LE)
        return gatt
    }

    fun disconnect() {
        gatt?.disconnect()
    }

    /**
     * Clears every pending main-handler task, the connect timeout included, before releasing the
     * GATT client.
     */
    private fun close() {
        mainHandler.removeCallbacksAndMessages(null)
        gatt?.close()
    }

    /**
     * Returns the first entry whose key matches the UUID string ignoring case, so a key stored in
     * upper case still matches UUID.toString's lower-case form; null when none does.
     */
    private fun callbackFor(map: HashMap<String, NotifyCallback>, uuid: UUID): NotifyCallback? =
        synchronized(this) { map.entries.firstOrNull { it.key.equals(uuid.toString(), ignoreCase = true) }?.value }

    private val coreGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services must be discovered before the link counts as connected.
                gatt.discoverServices()
                return
            }
            // Connecting and disconnecting states are ignored.
            if (newState != BluetoothProfile.STATE_DISCONNECTED) return
            // close runs before the post below because close clears the main handler, which would
            // otherwise drop the report.
            close()
            val pool = BleManager.Holder.instance.pool
            pool.removeBleBluetooth(this@BleBluetooth)
            mainHandler.post {
                // A link that had finished discovery reports a drop; one that never did reports a
                // connect failure carrying the GATT status.
                if (connected) {
                    connected = false
                    connectCallback?.onDeviceChanged(bleDevice)
                } else {
                    connectCallback?.onError(com.jmesh.blebase.exception.ConnectException(gatt, status))
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            mainHandler.post {
                // Cancels the connect timeout, along with any other pending main-handler task, on
                // either outcome.
                mainHandler.removeCallbacksAndMessages(null)
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    close()
                    BleManager.Holder.instance.pool.removeBleBluetooth(this@BleBluetooth)
                    connectCallback?.onError(OtherException("discover services failed, status $status"))
                    return@post
                }
                connected = true
                // The pool moves the link from pending to connected before the app is told, so the
                // app can already find it there inside onStatusChanged.
                BleManager.Holder.instance.pool.addBleBluetooth(this@BleBluetooth)
                connectCallback?.onStatusChanged(bleDevice, gatt, status)
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // Path for older APIs: reads the characteristic's current value and hands it on, and a
            // null value is dropped.
            onCharacteristicChanged(gatt, characteristic, characteristic.value ?: return)
        }

        // API 33+: the notification's own bytes. The characteristic's value is shared with writes
        // (FFE1 both writes and notifies), so by the time it is read it may hold the app's next write.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            // A notify callback wins over an indicate callback registered for the same UUID.
            val callback = callbackFor(notifyCallbacks, characteristic.uuid) ?: callbackFor(indicateCallbacks, characteristic.uuid)
            callback?.let { cb -> (cb.handler ?: mainHandler).post { cb.onCharacteristicChanged(value) } }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // Only notify callbacks are looked up here. removeMessages matches the callback object
            // by identity, so it cancels only that callback's timeout, and only on the handler the
            // callback names.
            val callback = callbackFor(notifyCallbacks, descriptor.characteristic.uuid) ?: return
            val handler = callback.handler ?: mainHandler
            handler.removeMessages(Operator.MSG_NOTIFY_START, callback)
            handler.post {
                if (status == BluetoothGatt.GATT_SUCCESS) callback.onNotifySuccess()
                else callback.onFailure(OtherException("enable notify failed, status $status"))
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // The write callback is removed as it is found, so each registration gets one result;
            // a write with no registration is ignored.
            val callback = synchronized(this@BleBluetooth) {
                writeCallbacks.remove(writeCallbacks.keys.firstOrNull { it.equals(characteristic.uuid.toString(), true) })
            } ?: return
            // The characteristic's current value, or an empty array when it has none.
            val value = characteristic.value ?: ByteArray(0)
            (callback.handler ?: mainHandler).post {
                if (status == BluetoothGatt.GATT_SUCCESS) callback.onWriteSuccess(1, 1, value)
                else callback.onFailure(OtherException("write failed, status $status"))
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            // The MTU callback stays registered after its result; its timeout message is cancelled
            // by identity on its handler.
            val callback = synchronized(this@BleBluetooth) { mtuCallback } ?: return
            val handler = callback.handler ?: mainHandler
            handler.removeMessages(Operator.MSG_MTU, callback)
            handler.post {
                if (status == BluetoothGatt.GATT_SUCCESS) callback.onMtuChanged(mtu)
                else callback.onFailure(OtherException("mtu change failed, status $status"))
            }
        }
    }

    /**
     * Works on one characteristic of the connection. Its [handler] runs the timeouts of the
     * operations it starts: notify switch-on (17), indicate (33), MTU (97).
     */
    class Operator(val bleBluetooth: BleBluetooth) {
        /** Operators are made for pooled (connected) connections, which always have a GATT. */
        val gatt: BluetoothGatt = checkNotNull(bleBluetooth.gatt)
        var characteristic: BluetoothGattCharacteristic? = null
            private set

        /**
         * Delivers timeouts. A message whose what is one of the codes below and whose obj is the
         * matching callback type fails that callback; anything else is ignored.
         */
        val handler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_NOTIFY_START, MSG_INDICATE_START ->
                        (msg.obj as? NotifyCallback)?.onFailure(OtherException("notify/indicate timeout"))
                    MSG_MTU -> (msg.obj as? MtuCallback)?.onFailure(OtherException("mtu request timeout"))
                }
            }
        }

        /**
         * UUID.fromString throws on a malformed string. A missing service or characteristic leaves
         * characteristic null, which writeCharacteristic reports as a failure.
         */
        fun selectCharacteristic(uuidService: String, uuidCharacteristic: String): Operator {
            characteristic = gatt?.getService(UUID.fromString(uuidService))
                ?.getCharacteristic(UUID.fromString(uuidCharacteristic))
            return this
        }

        /**
         * Removes every pending notify timeout on this handler, whatever callback it carries.
         */
        fun clearNotifyMessages() {
            handler.removeMessages(MSG_NOTIFY_START)
        }

        /** Switches notifications on or off, locally and in the CCCD; false when either fails. */
        fun setNotification(
            gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, enable: Boolean,
            callback: NotifyCallback?
        ): Boolean {
            // Each failure path cancels pending notify timeouts on this handler before failing the
            // callback, so the timeout doesn't add a second failure.
            if (gatt == null || characteristic == null) {
                handler.removeMessages(MSG_NOTIFY_START)
                callback?.onFailure(OtherException("gatt or characteristic equal null"))
                return false
            }
            if (!gatt.setCharacteristicNotification(characteristic, enable)) {
                handler.removeMessages(MSG_NOTIFY_START)
                callback?.onFailure(OtherException("gatt setCharacteristicNotification fail"))
                return false
            }
            // CCCD is the standard Client Characteristic Configuration descriptor; the peer starts
            // sending only once it is written, not just when the local switch is set.
            val descriptor = characteristic.getDescriptor(UUID.fromString(CCCD))
            if (descriptor == null) {
                handler.removeMessages(MSG_NOTIFY_START)
                callback?.onFailure(OtherException("descriptor equals null"))
                return false
            }
            descriptor.value = if (enable) BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            // True only means the write was started; its outcome arrives in onDescriptorWrite.
            val written = gatt.writeDescriptor(descriptor)
            if (!written) {
                handler.removeMessages(MSG_NOTIFY_START)
                callback?.onFailure(OtherException("gatt writeDescriptor fail"))
            }
            return written
        }

        /** Writes the whole value in one request; the result goes to [callback]. */
        fun writeCharacteristic(data: ByteArray, writeWithResponse: Boolean, callback: WriteCallback) {
            // Read once so the check and the write use the same characteristic.
            val target = characteristic
            if (gatt == null || target == null) {
                callback.onFailure(OtherException("this characteristic not support write!"))
                return
            }
            target.writeType = if (writeWithResponse) BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            else BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            target.value = data
            callback.key = target.uuid.toString()
            // Write results are posted to this operator's handler.
            callback.handler = handler
            // Registered before the write starts so onCharacteristicWrite can find it. A second
            // write to the same UUID before the first completes replaces the first callback. If
            // the write doesn't start, the registration is removed and the callback fails at once.
            synchronized(bleBluetooth) { bleBluetooth.writeCallbacks[target.uuid.toString()] = callback }
            if (!gatt.writeCharacteristic(target)) {
                synchronized(bleBluetooth) { bleBluetooth.writeCallbacks.remove(target.uuid.toString()) }
                callback.onFailure(OtherException("gatt writeCharacteristic fail"))
            }
        }

        /**
         * Distinct what codes let one handler route each timeout to the right failure.
         */
        companion object {
            const val MSG_NOTIFY_START = 17
            const val MSG_INDICATE_START = 33
            const val MSG_MTU = 97
            const val CCCD = "00002902-0000-1000-8000-00805f9b34fb"
        }
    }
}
