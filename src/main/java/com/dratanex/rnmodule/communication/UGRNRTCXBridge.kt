/*
 * Exposes device-property access to React Native JS: it resolves an iotId to a deviceId through
 * DevicePropertyRepository, reads online status, writes property maps and streams property updates
 * as onRTCXDataReceived events. registerDataListener runs on the module scope, resolves the
 * deviceId and device, builds an IO-dispatched flow from observeAllProperty and starts one
 * collection job that renames LocalStatus to status before emitting. The fields deviceId, device,
 * deviceDataFlow, collectionJob, currentIotId and isInitialized are shared across calls, and
 * getDeviceStatus, sendData and registration all write the same deviceId that sendDataToDevice
 * reads. cleanupCurrentListener and onModuleCleanup reset this state.
 */
package com.dratanex.rnmodule.communication

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.dratanex.care.domain.device.thing.ThingProperty
import com.dratanex.care.domain.model.BaseBean
import com.dratanex.care.domain.repo.DevicePropertyRepository
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.common.ext.launchCoroutine
import deviceinfo.DeviceInfo2 as DeviceInfo
import logging.AppLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import org.koin.core.component.get

/**
 * UGRNRTCXBridge - React Native bridge for RTCX device property interaction
 */
class UGRNRTCXBridge(reactContext: ReactApplicationContext) : BaseRNBridge(reactContext) {

    /**
     * TAG and MODULE_NAME hold the same string; MODULE_NAME is what getName returns, the name
     * under which JS finds this native module.
     */
    companion object {
        private const val TAG = "UGRNRTCXBridge"
        private const val MODULE_NAME = "UGRNRTCXBridge"

        // Event names for emitting to React Native
        private const val DATA_RECEIVED = "onRTCXDataReceived"
    }

    override val logTag: String
        get() = TAG
    /**
     * Set from findDeviceBySN during registration, where a null result aborts registration, and
     * cleared in onModuleCleanup.
     */
    private var device: DeviceInfo? = null
    /**
     * An empty string means unresolved, and a null from getDeviceId is stored as "" so one
     * emptiness check covers both cases.
     */
    private var deviceId: String = ""

    // Current data flow tracking
    private var deviceDataFlow: Flow<Map<String, Any?>>? = null
    /**
     * Holds the one active collection of deviceDataFlow; startDataFlowCollection cancels any
     * previous job before storing a new one.
     */
    private var collectionJob: Job? = null

    /**
     * Event emitter for sending events to React Native JS
     */
    private val eventEmitter: DeviceEventManagerModule.RCTDeviceEventEmitter by lazy {
        // Looked up lazily, so the JS module is fetched on the first emit rather than at
        // construction.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
    }
    /**
     * currentIotId and isInitialized together decide whether registerDataListener skips,
     * re-initializes or reports a registration in progress; both are reset in
     * cleanupCurrentListener.
     */
    private var currentIotId: String? = null
    private val isInitialized = AtomicBoolean(false)

    override fun getName(): String = MODULE_NAME

    /**
     * Both repositories are resolved through Koin's get() on every access rather than stored.
     */
    private val devicePropertiesRepository: DevicePropertyRepository
        get() = get()
    private val deviceRepository: DeviceRepository
        get() = get()

    /**
     * Throws IllegalArgumentException when the iotId has no deviceId or the deviceId has no
     * device; registerDataListener catches it, cleans up and rejects its promise.
     */
    private suspend fun initialDataListener(iotId: String, promise: Promise) {
        deviceId = devicePropertiesRepository.getDeviceId(iotId) ?: ""
        AppLogger.info(TAG, "deviceId: $deviceId")
        if (deviceId.isEmpty()) {
            throw IllegalArgumentException("deviceId not found for iotId: $iotId")
        }

        device = deviceRepository.findDeviceBySN(deviceId)
        if (device == null) {
            throw IllegalArgumentException("Device not found for deviceId: $deviceId")
        }
        // flowOn(Dispatchers.IO) moves the upstream work of observeAllProperty onto IO, while
        // collect itself runs in the module scope.
        deviceDataFlow = devicePropertiesRepository
            .observeAllProperty(deviceId)
            .flowOn(Dispatchers.IO)
        startDataFlowCollection()
    }

    /**
     * Failures never escape as exceptions: an empty deviceId, a failed Result or any thrown
     * exception all become a SendResult with success false.
     */
    private suspend fun sendDataToDevice(data: ReadableMap): SendResult {
        try {
            // deviceId stays empty until it is resolved from an iotId. Until then every send
            // fails here.
            if (deviceId.isEmpty()) return SendResult(false, null, "deviceId is null")

            // The whole JS map goes in one call, converted by toHashMap, with a 15 second timeout.
            val result = devicePropertiesRepository.setMultipleProperties(
                deviceId,
                data.toHashMap(),
                15.seconds
            )
            if (result.isFailure) {
                return SendResult(
                    false, null,
                    "Failed to set property: ${result.exceptionOrNull()?.message ?: "Unknown error"}"
                )
            }
            // On success messageId is "msg_" followed by the current epoch milliseconds.
            return SendResult(true, "msg_${System.currentTimeMillis()}", null)
        } catch (e: Exception) {
            AppLogger.error(TAG, "Error in sendDataToDevice: ${e.message}")
            return SendResult(false, null, e.message)
        }
    }

    /**
     * On success messageId is set and error is null; on failure messageId is null and error may
     * still be null when the exception had no message.
     */
    data class SendResult(
        val success: Boolean,
        val messageId: String?,
        val error: String?
    ) : BaseBean

    /**
     * This runs synchronously on the calling bridge thread. Its deviceId lookup also writes the
     * shared deviceId field.
     */
    @ReactMethod
    fun getDeviceStatus(iotId: String, promise: Promise) {
        // isBlank rejects both "" and whitespace-only ids before any repository call.
        if (iotId.isBlank()) {
            promise.reject("INVALID_PARAMETER", "iotId cannot be empty")
            return
        }

        deviceId = devicePropertiesRepository.getDeviceId(iotId) ?: ""
        if (deviceId.isEmpty()) {
            promise.reject("INVALID_PARAMETER", "deviceId not found for iotId")
            return
        }
        // loadValue runs on the calling thread, and its isOnline drives both the boolean and the
        // numeric status below.
        val isOnline =
            ThingProperty.statusProperty(
                deviceId,
                devicePropertiesRepository,
            ).loadValue().isOnline
        AppLogger.info(TAG, "getDeviceStatus, deviceId: $deviceId isOnline: $isOnline")

        val map = Arguments.createMap().apply {
            putString("iotId", iotId)
            putBoolean("isOnline", isOnline)
            // The numeric form mirrors isOnline: true gives 1, false gives 0.
            putInt("status", if (isOnline) 1 else 0)
        }
        promise.resolve(map)
    }

    @ReactMethod
    fun registerDataListener(iotId: String, promise: Promise) {
        // Runs in a coroutine because initialDataListener suspends; the promise is settled from
        // inside it on every path.
        getModuleScope().launchCoroutine {
            if (iotId.isBlank()) {
                promise.reject("INVALID_PARAMETER", "iotId cannot be empty")
                return@launchCoroutine
            }

            AppLogger.info(TAG, "registerDataListener called with iotId: $iotId")

            // Check if already initialized for the same iotId
            if (isInitialized.get() && currentIotId == iotId) {
                AppLogger.info(TAG, "Already registered for iotId: $iotId")
                promise.resolve("Already registered")
                return@launchCoroutine
            }

            // Clean existing subscription if different iotId
            if (currentIotId != null && currentIotId != iotId) {
                AppLogger.info(
                    TAG,
                    "Device changed from $currentIotId to $iotId, re-initializing"
                )
                cleanupCurrentListener()
            }

            // Only the caller that flips false to true proceeds; another caller that finds it
            // already true resolves with "Register in progress" instead of starting a second init.
            if (!isInitialized.compareAndSet(false, true)) {
                AppLogger.info(TAG, "Register in progress")
                promise.resolve("Register in progress")
                return@launchCoroutine
            }

            try {
                // Set right after the flag is claimed, so a second call with the same iotId while
                // init is still running gets "Already registered".
                currentIotId = iotId

                initialDataListener(iotId, promise)
                AppLogger.info(TAG, "Register successfully")
                promise.resolve("Register successfully")
            } catch (e: Exception) {
                AppLogger.info(TAG, "Init fail: ${e.message}")
                // Cleanup clears isInitialized and currentIotId, so a later call can retry
                // registration from scratch.
                cleanupCurrentListener()
                promise.reject("REGISTRATION_ERROR", e.message ?: "Failed to register data listener")
            }
        }
    }

    /**
     * Starts collecting the device data flow and forwards each update to React Native
     */
    private fun startDataFlowCollection() {
        // Cancel existing collection job
        collectionJob?.cancel()

        // Start new collection in the module scope
        collectionJob = getModuleScope().launchCoroutine {
            try {
                // If deviceDataFlow is null nothing is collected and the job ends at once;
                // otherwise each emitted map is handled in order.
                deviceDataFlow?.collect { properties ->
                    try {
                        AppLogger.info(TAG, "iot平台物模型推送：Properties notifying listener for $properties")
                        // The copy lets the key be renamed: {"LocalStatus": 1, "power": true}
                        // becomes {"power": true, "status": 1}, and an existing "status" key is
                        // overwritten by the LocalStatus value.
                        val mutableProperties = properties.toMutableMap()
                        if (mutableProperties.containsKey("LocalStatus")) {
                            val status = mutableProperties.remove("LocalStatus")
                            mutableProperties["status"] = status
                            AppLogger.info(TAG, "字段转换：LocalStatus -> status, 设备在线状态变更 value: $status")
                        }

                        val kotlinData = mutableProperties
                        val writableMap: WritableMap? = DratanexCommunicationUtils.mapToWritableMap(kotlinData)
                        eventEmitter.emit(DATA_RECEIVED, writableMap)
                        AppLogger.info(TAG, "Event emitted successfully: $DATA_RECEIVED")
                    } catch (e: CancellationException) {
                        // Coroutine was cancelled, don't handle it as an error
                        throw e
                    } catch (e: Exception) {
                        // Errors for one update are only logged, so collection goes on with the
                        // next map, while CancellationException is rethrown above so cancel still
                        // stops collect.
                        AppLogger.error(TAG, "Error notifying listener: ${e.message}")
                        e.printStackTrace()
                    }
                }
            } catch (e: CancellationException) {
                // Flow collection was cancelled, this is normal during cleanup
                AppLogger.info(TAG, "Data flow collection cancelled")
            } catch (e: Exception) {
                // An exception from the flow itself ends this job; it is logged, and nothing here
                // resubscribes.
                AppLogger.error(TAG, "Error in data flow collection: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    @ReactMethod
    fun sendData(iotId: String, data: ReadableMap, promise: Promise) {
        // The data goes to the deviceId resolved from this iotId.
        if (iotId.isBlank()) {
            promise.reject("INVALID_PARAMETER", "IoT ID cannot be empty")
            return
        }

        getModuleScope().launchCoroutine {
            try {
                // Overwrites the shared deviceId; an unknown iotId stores "", and sendDataToDevice
                // then fails with "deviceId is null".
                deviceId = devicePropertiesRepository.getDeviceId(iotId) ?: ""
                val sendResult = sendDataToDevice(data)
                if (sendResult.success) {
                    // The resolve text embeds the ReadableMap's string form.
                    promise.resolve("Data sent successfully: $data")
                } else {
                    promise.reject(
                        "SEND_DATA_ERROR",
                        sendResult.error ?: "Failed to send data"
                    )
                }
            } catch (e: Exception) {
                // Catches exceptions from getDeviceId, since sendDataToDevice already turns its
                // own exceptions into a SendResult.
                promise.reject("EXCEPTION_ERROR", e.message?: "Failed to send data")
            }
        }
    }

    /**
     * Test method to verify event emission works
     */
    @ReactMethod
    fun testEmitEvent(promise: Promise) {
        try {
            // The sample covers string, int, boolean, double, long and a nested map, so each
            // type's conversion by mapToWritableMap can be checked on the JS side.
            val testData = mapOf(
                "testProperty1" to "testValue1",
                "testProperty2" to 123,
                "testProperty3" to true,
                "testProperty4" to 45.67,
                "timestamp" to System.currentTimeMillis(),
                "nested" to mapOf(
                    "nestedKey1" to "nestedValue1",
                    "nestedKey2" to 789
                )
            )

            AppLogger.info(TAG, "测试发送事件数据: $testData")

            val writableMap = DratanexCommunicationUtils.mapToWritableMap(testData)
            eventEmitter.emit(DATA_RECEIVED, writableMap)

            AppLogger.info(TAG, "测试事件发送成功: $DATA_RECEIVED")
            promise.resolve("Test event emitted successfully. Check RN console for: $DATA_RECEIVED")
        } catch (e: Exception) {
            AppLogger.error(TAG, "测试事件发送失败: ${e.message}")
            e.printStackTrace()
            promise.reject("TEST_ERROR", "Failed to emit test event: ${e.message}")
        }
    }

    /**
     * Beyond the listener cleanup, this drops the flow, the device and the deviceId so a later
     * registration starts with no leftover state.
     */
    override fun onModuleCleanup() {
        cleanupCurrentListener()
        deviceDataFlow = null
        device = null
        deviceId = ""
        AppLogger.info(TAG, "UGRNRTCXBridge specific resources cleaned up")
    }

    private fun cleanupCurrentListener() {
        collectionJob?.cancel()
        collectionJob = null
        isInitialized.set(false)
        currentIotId = null
        // Besides collectionJob, the scope returned by getModuleScope is cancelled as well.
        getModuleScope().cancel()
    }
}
