package com.dratanex.rnmodule.communication

import android.app.Application
import ble.callback.BleScanCallback
import ble.device.BleDevice
import ble.manager.BleManager
import com.dratanex.bluetooth.BluetoothChangedObserver
import com.dratanex.care.domain.repo.BleSessionRepository
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.rnmodule.UGRNBleConnectionState
import com.dratanex.rnmodule.UGRNErrorCode
import com.dratanex.rnmodule.data.toBtCheckDevNear
import com.dratanex.rnmodule.data.toBtGetStatusParams
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

/**
 * UGRNBluetoothBridge - the phone's Bluetooth for the device page: on/off state (and its changes
 * as events), whether a device is near (a BLE scan), and a device's BLE session state.
 */
class UGRNBluetoothBridge(reactContext: ReactApplicationContext) : BaseRNBridge(reactContext) {

    override val logTag: String
        get() = MODULE_NAME

    override fun getName(): String = MODULE_NAME

    private val bleManager: BleManager
        get() = BleManager.Holder.instance.apply { init(reactApplicationContext.applicationContext as Application) }

    override fun initialize() {
        super.initialize()
        getModuleScope().launchCoroutine {
            BluetoothChangedObserver(reactApplicationContext) { onEnabledResult(this@UGRNBluetoothBridge, it) }
                .autoRegisterBleReceiver()
        }
    }

    /** JS: getBluetoothState() -> {enabled} */
    @ReactMethod
    fun getBluetoothState(promise: Promise) {
        promise.success(mapOf("enabled" to bleManager.isBluetoothEnabled()))
    }

    /** JS: checkDevNear({macAddress, timeout}) -> {near, rssi}: scans until the device is seen or the time is up. */
    @ReactMethod
    fun checkDevNear(params: ReadableMap, promise: Promise) {
        val request = params.toBtCheckDevNear()
        val mac = request.macAddress?.takeIf { it.isNotBlank() }
            ?: return promise.fail(UGRNErrorCode.PARAMETER_MISSING, "macAddress is missing")
        val manager = bleManager
        if (!manager.isBluetoothEnabled()) return promise.fail(UGRNErrorCode.BLE_POWER_OFF)
        manager.startScan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                if (!success) promise.fail(UGRNErrorCode.BLE_SCAN_FAILED)
            }

            override fun onScanning(bleDevice: BleDevice) {
                if (bleDevice.mac.equals(mac, ignoreCase = true)) manager.cancelScan()
            }

            override fun onScanFinished(scanResultList: List<BleDevice>) {
                val device = scanResultList.firstOrNull { it.mac.equals(mac, ignoreCase = true) }
                promise.success(mapOf("near" to (device != null), "rssi" to device?.rssi))
            }
        }, request.timeout ?: 0)
    }

    /** JS: getStatus({deviceUniqueCode: mac, deviceType, productSerialNo}) -> {state: 0|1|2} */
    @ReactMethod
    fun getStatus(params: ReadableMap, promise: Promise) {
        val request = params.toBtGetStatusParams()
        val mac = request.macAddress ?: return promise.fail(UGRNErrorCode.PARAMETER_MISSING, "deviceUniqueCode is missing")
        val session = getKoin().getOrNull<BleSessionRepository>()?.getDeviceSession(mac)
        val state = if (session?.isSessionValid() == true) UGRNBleConnectionState.CONNECTED else UGRNBleConnectionState.DISCONNECTED
        promise.success(mapOf("state" to state.code))
    }

    companion object {
        private const val MODULE_NAME = "UGRNBluetoothBridge"
        private const val EVENT_STATE = "onBluetoothStateChanged"

        /** The phone's Bluetooth went on or off: tells JS. */
        @JvmStatic
        fun onEnabledResult(bridge: UGRNBluetoothBridge, enabled: Boolean) {
            bridge.emit(EVENT_STATE, mapOf("enabled" to enabled))
        }
    }
}
