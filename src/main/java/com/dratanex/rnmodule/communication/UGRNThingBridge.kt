/*
 * Gives JS access to the thing-model runtimes of USB power banks. initialize starts two
 * module-scope collectors that turn USB connection changes and registry property-change events
 * into JS events. getUsbStatus reads the current USB and chip state synchronously. setProperties
 * and invokeService go through callRuntime, which finds the runtime by device id, runs the call
 * and settles the promise from the resulting Reply.
 */
package com.dratanex.rnmodule.communication

import com.dratanex.common.ext.launchCoroutine
import com.dratanex.device.usb.USBDeviceIdentity
import com.dratanex.device.usb.USBDeviceManager
import com.dratanex.rnmodule.UGRNErrorCode
import com.dratanex.rnmodule.data.toUsbGetStatusParams
import com.dratanex.thingmodel.ThingDeviceRuntime
import com.dratanex.thingmodel.ThingModelRuntimeException
import com.dratanex.thingmodel.ThingModelRuntimeRegistry
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

/**
 * UGRNThingBridge - the thing model of a power bank on USB: connection state, property writes and
 * service calls through the device's thing-model runtime, and its property changes as events.
 */
class UGRNThingBridge(reactContext: ReactApplicationContext) : BaseRNBridge(reactContext) {

    override val logTag: String
        get() = MODULE_NAME

    override fun getName(): String = MODULE_NAME

    private val usbManager: USBDeviceManager
        get() = USBDeviceManager.getInstance()

    override fun initialize() {
        super.initialize()
        startObservingUsbManager()
    }

    /** USB connection changes and the thing-model property changes of every device, to JS. */
    private fun startObservingUsbManager() {
        // Every value the connection state emits is sent to JS as its code. getUsbStatus reads the
        // same flow's current value.
        getModuleScope().launchCoroutine {
            usbManager.connectionState.collect { state ->
                emit(EVENT_USB_STATE, mapOf("state" to state.code))
            }
        }
        getModuleScope().launchCoroutine {
            // mapValues sends only each changed property's value, not the property object that
            // holds it. For example, a change whose soc entry holds value 80 is sent as soc: 80.
            ThingModelRuntimeRegistry.events.collect { changed ->
                emit(EVENT_PROPERTY_CHANGED, mapOf(
                    "deviceId" to changed.deviceId,
                    "properties" to changed.event.changedProperties.mapValues { it.value.value },
                ))
            }
        }
    }

    /** JS: getUsbStatus({deviceUniqueCode, deviceType, productSerialNo}) -> {state: 0|1|2} */
    @ReactMethod
    fun getUsbStatus(params: ReadableMap, promise: Promise) {
        val request = params.toUsbGetStatusParams()
        // The state is computed from the two flows' current values at the time of the call, not
        // from past events.
        val state = resolveUsbDetailConnectionState(
            usbManager.connectionState.value,
            usbManager.chipStateFlow.value,
            request.deviceUniqueCode,
            request.productInternalCode,
        )
        promise.success(mapOf("state" to state.code))
    }

    /** JS: setProperties({deviceUniqueCode, productSerialNo, data: {identifier: value}}) */
    @ReactMethod
    fun setProperties(params: ReadableMap, promise: Promise) {
        val properties = params.getMap("data")?.toHashMap().orEmpty()
        // An absent or empty data map rejects here, so writeProperties is never called with
        // nothing to write.
        if (properties.isEmpty()) return promise.fail(UGRNErrorCode.PARAMETER_MISSING, "data is empty")
        // The runtime's result becomes a Reply whose error reads "code: message". For example,
        // code 2 with message busy gives "2: busy".
        callRuntime(params, promise) { writeProperties(properties, TIMEOUT_MS).run { Reply(success, "$code: $message", data) } }
    }

    /** JS: invokeService({deviceUniqueCode, productSerialNo, identifier, data: {argument: value}}) */
    @ReactMethod
    fun invokeService(params: ReadableMap, promise: Promise) {
        val identifier = params.getString("identifier")
            ?: return promise.fail(UGRNErrorCode.PARAMETER_MISSING, "identifier is missing")
        // Unlike setProperties, empty arguments are accepted, so a service can be called with
        // none.
        val arguments = params.getMap("data")?.toHashMap().orEmpty()
        callRuntime(params, promise) { invokeService(identifier, arguments, TIMEOUT_MS).run { Reply(success, "$code: $message", data) } }
    }

    /**
     * A common shape for write results and service results, so callRuntime can settle the promise
     * the same way for both.
     */
    private class Reply(val success: Boolean, val error: String, val data: Map<String, Any?>)

    /** Runs [call] on the thing-model runtime of the device JS names and answers JS with its reply. */
    private fun callRuntime(
        params: ReadableMap,
        promise: Promise,
        call: suspend ThingDeviceRuntime.() -> Reply,
    ) {
        // A USB device's runtime is keyed by its identity: serial and product code.
        val device = params.toUsbGetStatusParams()
        /**
         * With a product code, the key comes from the trimmed serial and the trimmed, upper-cased
         * code. For example, " sn1 " and "ab12" give USBDeviceIdentity("sn1", "AB12"). Without a
         * product code, the untrimmed deviceUniqueCode is the key.
         */
        val deviceId = device.productInternalCode
            ?.let { USBDeviceIdentity(device.deviceUniqueCode.orEmpty().trim(), it.trim().uppercase()).toKey() }
            ?: device.deviceUniqueCode
        /**
         * An unknown key, or no key at all, rejects with DEVICE_NOT_CONNECTED before any coroutine
         * starts.
         */
        val runtime = deviceId?.let { ThingModelRuntimeRegistry.runtimes[it] }
            ?: return promise.fail(UGRNErrorCode.DEVICE_NOT_CONNECTED, deviceId)
        getModuleScope().launchCoroutine {
            try {
                val reply = runtime.call()
                if (reply.success) promise.success(reply.data)
                else promise.fail(UGRNErrorCode.DEVICE_OPERATION_FAILED, reply.error)
            } catch (e: ThingModelRuntimeException) {
                // Only ThingModelRuntimeException is turned into a rejection here. Other
                // exceptions are not caught in this block.
                promise.fail(UGRNErrorCode.DEVICE_OPERATION_FAILED, "${e.error}: ${e.message}")
            }
        }
    }

    companion object {
        private const val MODULE_NAME = "UGRNThingBridge"
        private const val EVENT_USB_STATE = "onUsbConnectionStateChanged"
        private const val EVENT_PROPERTY_CHANGED = "onThingPropertyChanged"
        /**
         * Passed to the runtime as the timeout for each property write and each service call.
         */
        private const val TIMEOUT_MS = 5_000L
    }
}
