/*
 * Lets the device page on the JS side unbind or rename a device. Each call parses its ReadableMap,
 * then, inside a module-scope coroutine, resolves the device with findDevice, calls
 * DeviceRepository and settles the promise exactly once. The repository comes from Koin on every
 * access of its getter and is not held in a field. A device that can't be resolved rejects with
 * DEVICE_NOT_FOUND before any repository write runs.
 */
package com.dratanex.rnmodule.communication

import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.rnmodule.UGRNErrorCode
import com.dratanex.rnmodule.data.toDeleteDeviceParams
import com.dratanex.rnmodule.data.toRenameParams
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import deviceinfo.DeviceInfo2
import org.koin.core.component.get

/**
 * UGRNDeviceModule - the device page's calls on the bound device: delete (unbind) and rename,
 * through the signed-in session's DeviceRepository.
 */
class UGRNDeviceModule(reactContext: ReactApplicationContext) : BaseRNBridge(reactContext) {

    override val logTag: String
        get() = MODULE_NAME

    override fun getName(): String = MODULE_NAME

    private val deviceRepository: DeviceRepository
        get() = get()

    /** The device JS names: by code and serial together, else by code, else by MAC. */
    private suspend fun findDevice(deviceUniqueCode: String?, productSerialNo: String?): DeviceInfo2? {
        // A null or blank code returns null at once without touching the repository, and the
        // caller then rejects with DEVICE_NOT_FOUND. A null serial is passed on unchanged.
        val code = deviceUniqueCode?.takeIf { it.isNotBlank() } ?: return null
        // The getter calls Koin on every access, so one reference is taken here and all three
        // method references bind to that same instance.
        val repository = deviceRepository
        return resolveRnDevice(
            code,
            productSerialNo,
            repository::findDeviceByIdentity,
            repository::findDeviceBySN,
            repository::findDeviceByMac,
        )
    }

    /** JS: deleteDevice({deviceUniqueCode, productSerialNo}) */
    @ReactMethod
    fun deleteDevice(params: ReadableMap, promise: Promise) {
        val request = params.toDeleteDeviceParams()
        getModuleScope().launchCoroutine {
            val device = findDevice(request.deviceUniqueCode, request.productSerialNo)
                ?: return@launchCoroutine promise.fail(UGRNErrorCode.DEVICE_NOT_FOUND)
            // The cast lets DeleteDeviceMapper act as the Unit transform for Result.map. A failed
            // unbind skips the mapper and rejects with DEVICE_DELETE_FAILED and the exception's
            // message.
            @Suppress("UNCHECKED_CAST")
            deviceRepository.unbindDevice(device).map(DeleteDeviceMapper() as (Unit) -> Any?)
                .onSuccess { promise.success(it) }
                .onFailure { promise.fail(UGRNErrorCode.DEVICE_DELETE_FAILED, it.message) }
        }
    }

    /** JS: rename({name, deviceUniqueCode, productSerialNo}) */
    @ReactMethod
    fun rename(params: ReadableMap, promise: Promise) {
        val request = params.toRenameParams()
        // A blank or whitespace-only name fails before the device lookup, so updateDeviceName
        // never receives one.
        if (request.name.isBlank()) return promise.fail(UGRNErrorCode.PARAMETER_MISSING, "name is empty")
        getModuleScope().launchCoroutine {
            val device = findDevice(request.deviceUniqueCode, request.productSerialNo)
                ?: return@launchCoroutine promise.fail(UGRNErrorCode.DEVICE_NOT_FOUND)
            // Same cast as in deleteDevice, for RenameDeviceMapper. A failed update rejects with
            // DEVICE_RENAME_FAILED and the exception's message.
            @Suppress("UNCHECKED_CAST")
            deviceRepository.updateDeviceName(device, request.name).map(RenameDeviceMapper() as (Unit) -> Any?)
                .onSuccess { promise.success(it) }
                .onFailure { promise.fail(UGRNErrorCode.DEVICE_RENAME_FAILED, it.message) }
        }
    }

    companion object {
        private const val MODULE_NAME = "UGRNDeviceModule"

        /** [DeleteDeviceMapper]: a done delete's Unit becomes the promise's data (none). */
        @JvmStatic
        fun onDeleteResult(result: Unit): Any? = null

        /** [RenameDeviceMapper]: a done rename's Unit becomes the promise's data (none). */
        @JvmStatic
        fun onRenameResult(result: Unit): Any? = null
    }
}
