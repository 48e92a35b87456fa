package ble.manager

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.HandlerThread
import ble.callback.BleScanCallback
import ble.device.BleDevice
import ble.scan.BleScanController
import ble.scan.BleScanner
import ble.scan.ScanEnabledTask
import ble.scan.ScanRefreshTask
import ble.scan.ScanStarter
import ble.scan.ScanStopTask
import com.dratanex.device.ble.WriteCallback
import com.jmesh.blebase.bluetooth.MultipleBluetoothController
import com.jmesh.blebase.exception.OtherException
import com.jmesh.blebase.state.BleScanState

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

    fun init(app: Application) {
        context = app
    }

    val bluetoothManager: BluetoothManager
        get() = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    val adapter: BluetoothAdapter get() = bluetoothManager.adapter

    fun isBluetoothEnabled(): Boolean = adapter.isEnabled

    /**
     * Scans through the shared [BleScanController] for [timeout] ms (scanTimeout when 0 or less):
     * its scanner reports each device (onScanning) and, when the scan stops, the devices found.
     */
    fun startScan(callback: BleScanCallback, timeout: Int) {
        val controller = BleScanController.ControllerHolder.instance
        val scanner = controller.callback
        if (controller.state != BleScanState.STATE_IDLE) {
            // The running scan's callback gets its end now, before the new one takes its place.
            controller.stopScan()
            scanner.mainHandler.removeCallbacksAndMessages(null)
            ScanRefreshTask(scanner).run()
        }
        scanner.listener = callback
        scanner.devices.clear()
        scanner.scanThread = HandlerThread("BleScanner").apply { start() }
        scanner.scanHandler = BleScanner.ScanHandler(scanner.scanThread.looper, scanner)
        scanner.scanning = true
        controller.state = BleScanState.STATE_SCANNING
        scanner.mainHandler.post(ScanEnabledTask(scanner, true))
        scanner.scanHandler.post(ScanStarter(controller))
        scanner.mainHandler.postDelayed(ScanStopTask(), if (timeout > 0) timeout.toLong() else scanTimeout)
    }

    fun cancelScan() = BleScanController.ControllerHolder.instance.stopScan()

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
