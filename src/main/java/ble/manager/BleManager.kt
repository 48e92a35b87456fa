package ble.manager

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import ble.callback.BleScanCallback
import ble.device.BleDevice
import com.dratanex.device.ble.WriteCallback
import com.jmesh.blebase.bluetooth.MultipleBluetoothController
import com.jmesh.blebase.exception.OtherException

/**
 * The app's BLE entry: the adapter, the connection pool, LE scans and characteristic writes.
 * [init] gives it the application context first.
 */
class BleManager private constructor() {
    object Holder {
        val instance = BleManager()
    }

    lateinit var context: Context
        private set
    val pool = MultipleBluetoothController()
    /** Milliseconds a scan, or a connection attempt, may take. */
    var scanTimeout: Long = 10_000L
    private val mainHandler = Handler(Looper.getMainLooper())
    private var scanCallback: BleScanCallback? = null
    private val found = LinkedHashMap<String, BleDevice>()
    private val leScanCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        val bleDevice = BleDevice(device, rssi, scanRecord, System.nanoTime())
        mainHandler.post {
            if (scanCallback != null && found.put(device.address, bleDevice) == null) {
                scanCallback?.onScanning(bleDevice)
            }
        }
    }

    fun init(app: Application) {
        context = app
    }

    val bluetoothManager: BluetoothManager
        get() = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    val adapter: BluetoothAdapter get() = bluetoothManager.adapter

    fun isBluetoothEnabled(): Boolean = adapter.isEnabled

    /** Scans for [timeout] ms (scanTimeout when 0 or less); the end is reported as onScanFinished. */
    fun startScan(callback: BleScanCallback, timeout: Int) {
        cancelScan()
        scanCallback = callback
        found.clear()
        @Suppress("DEPRECATION")
        val started = adapter.startLeScan(leScanCallback)
        callback.onScanStarted(started)
        if (!started) {
            scanCallback = null
            callback.onScanFinished(emptyList())
            return
        }
        mainHandler.postDelayed({ cancelScan() }, if (timeout > 0) timeout.toLong() else scanTimeout)
    }

    fun cancelScan() {
        val callback = scanCallback ?: return
        scanCallback = null
        mainHandler.removeCallbacksAndMessages(null)
        @Suppress("DEPRECATION")
        adapter.stopLeScan(leScanCallback)
        callback.onScanFinished(found.values.toList())
    }

    fun writeDataWithFlag(
        device: BleDevice, uuidService: String, uuidWrite: String, data: ByteArray, writeWithResponse: Boolean,
        callback: WriteCallback
    ) {
        val bleBluetooth = pool.getBleBluetooth(device)
        if (bleBluetooth == null) {
            callback.onFailure(OtherException("This device not connect!"))
            return
        }
        bleBluetooth.newOperator().selectCharacteristic(uuidService, uuidWrite).writeCharacteristic(data, writeWithResponse, callback)
    }
}
