package com.dratanex.rnmodule.communication

import android.app.Application
import app.device.product.PowerBankModel
import ble.callback.BleScanCallback
import ble.device.BleDevice
import ble.manager.BleManager
import com.dratanex.bluetooth.BluetoothChangedObserver
import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer
import com.dratanex.care.domain.channel.ble.BleServerKind
import com.dratanex.care.repo.usecase.BleUseCase
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.device.usb.USBDeviceManager
import com.dratanex.rnmodule.UGRNBleConnectionState
import com.dratanex.rnmodule.UGRNErrorCode
import com.dratanex.rnmodule.data.toBtCheckDevNear
import com.dratanex.rnmodule.data.toBtConnectParams
import com.dratanex.rnmodule.data.toBtDisconnectParams
import com.dratanex.rnmodule.data.toBtGetMtuParams
import com.dratanex.rnmodule.data.toBtGetStatusParams
import com.dratanex.rnmodule.data.toBtHexDataParams
import com.dratanex.rnmodule.data.toBtSetMtuParams
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import org.koin.core.component.get

/**
 * UGRNBluetoothBridge - the phone's Bluetooth for the device page: on/off state (and its changes
 * as events), whether a device is near (a BLE scan), a device's BLE session state, and the device's
 * link through the app's BLE session (BleUseCase): connect, MTU, hex data out and its notifications
 * back as events, disconnect.
 */
class UGRNBluetoothBridge(reactContext: ReactApplicationContext) : BaseRNBridge(reactContext) {

    override val logTag: String
        get() = MODULE_NAME

    override fun getName(): String = MODULE_NAME

    private val bleManager: BleManager
        get() = BleManager.Holder.instance.apply { init(reactApplicationContext.applicationContext as Application) }

    private val bleUseCase: BleUseCase
        get() = get()

    /** The notification collectors of the devices this page connected, by MAC. */
    private val notifications = ConcurrentHashMap<String, Job>()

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
        val session = bleUseCase.getBleSession(mac)
        val state = if (session?.isSessionValid() == true) UGRNBleConnectionState.CONNECTED else UGRNBleConnectionState.DISCONNECTED
        promise.success(mapOf("state" to state.code))
    }

    /**
     * JS: connect({deviceUniqueCode: mac, deviceType, productSerialNo, timeout}) -> {state: 2}: the
     * device's session (made for the model of productSerialNo) connects; its frames come back as
     * onBluetoothDataReceived.
     */
    @ReactMethod
    fun connect(params: ReadableMap, promise: Promise) {
        val request = params.toBtConnectParams()
        val mac = request.macAddress ?: return promise.fail(UGRNErrorCode.PARAMETER_MISSING, "deviceUniqueCode is missing")
        getModuleScope().launchCoroutine {
            val model = PowerBankModel.PowerBankModelLookup.findByName(request.productSN)
            val server = bleUseCase.getOrCreateBleSession(mac, model).mapCatching { session ->
                session.awaitReady((request.timeout ?: CONNECT_TIMEOUT_MS).toLong()).getOrThrow()
                session.connect(BleServerKind.PassThrough, null).getOrThrow()
            }.getOrElse { return@launchCoroutine promise.fail(UGRNErrorCode.BLE_CONNECT_FAILED, it.message) }
            startDataNotification(mac, server)
            promise.success(mapOf("state" to UGRNBleConnectionState.CONNECTED.code))
        }
    }

    /** Each frame the device sends on the link, as hex, to JS. */
    private fun startDataNotification(mac: String, server: AbstractBleCmdServer) {
        notifications.put(mac, getModuleScope().launchCoroutine {
            server.frameFlow.collect { frame ->
                emit(EVENT_DATA, mapOf("deviceUniqueCode" to mac, "data" to frame.joinToString("", transform = DataNotificationMapper())))
            }
        })?.cancel()
    }

    /** JS: disconnect({deviceUniqueCode}): the session is dropped and its link closed. */
    @ReactMethod
    fun disconnect(params: ReadableMap, promise: Promise) {
        val mac = params.toBtDisconnectParams().macAddress
            ?: return promise.fail(UGRNErrorCode.PARAMETER_MISSING, "deviceUniqueCode is missing")
        notifications.remove(mac)?.cancel()
        bleUseCase.releaseBleSession(mac)
        promise.success(mapOf("state" to UGRNBleConnectionState.DISCONNECTED.code))
    }

    /** JS: getMtu({deviceUniqueCode}) -> {mtu} */
    @ReactMethod
    fun getMtu(params: ReadableMap, promise: Promise) {
        val session = params.toBtGetMtuParams().macAddress?.let { bleUseCase.getBleSession(it) }
            ?.takeIf { it.isSessionValid() } ?: return promise.fail(UGRNErrorCode.BLE_DEVICE_NOT_CONNECTED)
        promise.success(mapOf("mtu" to session.mtu))
    }

    /** JS: setMtu({deviceUniqueCode, data: mtu}) -> {mtu}: the size the device granted. */
    @ReactMethod
    fun setMtu(params: ReadableMap, promise: Promise) {
        val request = params.toBtSetMtuParams()
        val mtu = request.mtu ?: return promise.fail(UGRNErrorCode.PARAMETER_MISSING, "data is missing")
        val session = request.macAddress?.let { bleUseCase.getBleSession(it) }
            ?: return promise.fail(UGRNErrorCode.BLE_DEVICE_NOT_CONNECTED)
        getModuleScope().launchCoroutine {
            val granted = session.negotiationMtu(mtu).first() ?: return@launchCoroutine promise.fail(UGRNErrorCode.BLE_DEVICE_NOT_CONNECTED)
            granted.onSuccess { promise.success(mapOf("mtu" to it)) }
                .onFailure { promise.fail(UGRNErrorCode.BLE_OPERATION_TIMEOUT, it.message) }
        }
    }

    /** JS: writeHexData({deviceUniqueCode, data: "AA0103..."}): the bytes go out on the device's link. */
    @ReactMethod
    fun writeHexData(params: ReadableMap, promise: Promise) {
        val request = params.toBtHexDataParams()
        val bytes = request.data?.let { USBDeviceManager.hexStringToByteArray(it) }
            ?: return promise.fail(UGRNErrorCode.PARAMETER_FORMAT_ERROR, request.data)
        val session = request.macAddress?.let { bleUseCase.getBleSession(it) }
            ?: return promise.fail(UGRNErrorCode.BLE_DEVICE_NOT_CONNECTED)
        getModuleScope().launchCoroutine {
            session.connect(BleServerKind.PassThrough, null).mapCatching { it.send(bytes, WRITE_TIMEOUT_MS).getOrThrow() }
                .onSuccess { promise.success() }
                .onFailure { promise.fail(UGRNErrorCode.BLE_SEND_DATA_FAILED, it.message) }
        }
    }

    companion object {
        /** One byte as two upper-case hex digits (DataNotificationMapper). */
        @JvmStatic
        fun mapByte(byte: Byte): String = "%02X".format(byte)

        private const val MODULE_NAME = "UGRNBluetoothBridge"
        private const val EVENT_STATE = "onBluetoothStateChanged"
        private const val EVENT_DATA = "onBluetoothDataReceived"
        private const val CONNECT_TIMEOUT_MS = 10_000
        private const val WRITE_TIMEOUT_MS = 5_000L

        /** The phone's Bluetooth went on or off: tells JS. */
        @JvmStatic
        fun onEnabledResult(bridge: UGRNBluetoothBridge, enabled: Boolean) {
            bridge.emit(EVENT_STATE, mapOf("enabled" to enabled))
        }
    }
}
