/*
 * Keeps BLE device sessions and scans for the repository layer on top of the BleManager singleton.
 * A session lives in a concurrent map from its creation until releaseDevice, checkDeviceReleased
 * or onCleared takes it out, and every removal disconnects and releases it. Scans share the one
 * scan controller, so a new startScan ends any running scan first. The scans map ties a
 * ScanListener to its callback only while that scan runs, which lets stopScan tell whether the
 * listener's scan is still the live one.
 */
package com.dratanex.care.repo

import android.app.Application
import android.content.Context
import app.device.product.PowerBankModel
import ble.callback.BleScanCallback
import ble.device.BleDevice
import ble.manager.BleManager
import com.dratanex.bluetooth.BluetoothChangedObserver
import com.dratanex.care.domain.channel.ble.BleProtocolConnection
import com.dratanex.care.domain.model.BleDevDiscovered
import com.dratanex.care.domain.repo.BleSessionRepository
import com.dratanex.care.domain.repo.RepositoryLifecycle
import com.dratanex.care.domain.repo.ScanListener
import com.dratanex.device.ble.BleDeviceSession
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import com.dratanex.protocol.dynamic.ProtocolSchemeContext
import com.dratanex.protocol.dynamic.schema.SchemaManager
import com.dratanex.thingmodel.PowerBankProductConfigs
import deviceinfo.DeviceInfo2
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The signed-in session's BLE devices: one [BleDeviceSession] per device (keyed by its MAC), LE
 * scans through the BLE HAL, and Bluetooth on/off as a flow. Clearing the session releases every
 * device.
 */
class BleRepositoryImpl(private val context: Context) : BleSessionRepository, RepositoryLifecycle {
    /**
     * This runs on every construction but only stores the application context in the singleton, so
     * repeated calls set the same context again.
     */
    private val manager = BleManager.Holder.instance.also { it.init(context.applicationContext as Application) }
    private val sessions = ConcurrentHashMap<String, BleDeviceSession>()
    private val scans = ConcurrentHashMap<ScanListener, BleScanCallback>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Starts from the adapter's state at construction; the observer launched in init keeps it
     * current afterwards.
     */
    private val enabled = MutableStateFlow(manager.isBluetoothEnabled())

    override val bluetoothEnabledFlow: StateFlow<Boolean> = enabled.asStateFlow()

    init {
        scope.launch { BluetoothChangedObserver(context) { enabled.value = it }.autoRegisterBleReceiver() }
    }

    /** A power bank's session carries the protocol schema of its BLE product config. */
    override fun createDeviceSession(deviceId: String, model: PowerBankModel): BleProtocolConnection =
        sessions.getOrPut(deviceId) {
            // Only PowerBankType models get a schema; any other model gets a session with a null
            // schema. A later call with the same deviceId returns the stored session and ignores
            // the model passed.
            val schema = (model as? PowerBankModel.PowerBankType)?.let {
                val path = PowerBankProductConfigs.findProductConfig(it, ThingSourceChannel.LOCAL_BLE).protocolSchemaAssetPath
                ProtocolSchemeContext(SchemaManager().apply { initialize(context, path) })
            }
            BleDeviceSession(deviceId, model, schema)
        }

    override fun getDeviceSession(deviceId: String): BleProtocolConnection? = sessions[deviceId]

    override fun startScan(timeout: Duration, listener: ScanListener) {
        val callback = object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) = listener.onScanStarted(success)
            override fun onScanning(bleDevice: BleDevice) = listener.onScanning(
                BleDevDiscovered(bleDevice.name ?: "", bleDevice.mac ?: "", bleDevice.rssi, bleDevice.scanRecord)
            )
            override fun onScanFinished(scanResultList: List<BleDevice>) {
                // This removal makes a later stopScan for this listener do nothing.
                // BleManager.startScan also ends a running scan this way before starting another.
                scans.remove(listener)
                listener.onScanFinished()
            }
        }
        // Registered before the scan starts, so a stopScan made right after startScan finds it.
        scans[listener] = callback
        // Example: 5.seconds becomes 5000 ms; Duration.ZERO becomes 0, which BleManager replaces
        // by its scanTimeout of 10 000 ms.
        manager.startScan(callback, timeout.inWholeMilliseconds.toInt())
    }

    override fun stopScan(listener: ScanListener) {
        // cancelScan stops whatever scan the shared controller runs. The check keeps a listener
        // whose scan already ended from stopping another listener's scan.
        if (scans.containsKey(listener)) manager.cancelScan()
    }

    override fun releaseDevice(deviceId: String) {
        sessions.remove(deviceId)?.let {
            // Removed from the map before disconnecting, so getDeviceSession no longer returns a
            // session that is shutting down.
            it.disconnect()
            it.release()
        }
    }

    /** Releases the sessions of devices that are no longer in the list. */
    override fun checkDeviceReleased(devices: List<DeviceInfo2>) {
        // Devices without a bleMac protect no session, and an empty list releases every session.
        // Keys are compared with bleMac, so a session survives only when its deviceId equals a
        // listed device's MAC.
        val kept = devices.mapNotNull { it.bleMac }.toSet()
        sessions.keys.filter { it !in kept }.forEach { releaseDevice(it) }
    }

    override fun onCleared() {
        // Copies the keys first because releaseDevice removes from the map. Cancelling the scope
        // also ends the Bluetooth-state coroutine, so the enabled flow stops changing.
        sessions.keys.toList().forEach { releaseDevice(it) }
        scope.cancel()
    }
}
