/*
 * Serves thing-model property writes and service queries for a power bank over a local BLE link.
 * Each call fetches the current command service from the provider and throws a disconnected error
 * if there is none. Property writes are folded into one user-config command. The four query
 * services map onto the command service's getters, and their replies become the same result fields
 * used for USB.
 */
package com.dratanex.iot.connect.manager

import codec.UserConfigCommandBuilder
import com.dratanex.device.usb.USBDeviceManager
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import com.dratanex.thingmodel.PowerBankThingModelDefinition
import com.dratanex.thingmodel.ThingModelClient
import com.dratanex.thingmodel.ThingModelRuntimeError
import com.dratanex.thingmodel.ThingModelRuntimeException
import com.dratanex.thingmodel.ThingServiceResult
import com.dratanex.thingmodel.ThingWriteResult
import devicedata.state.DeviceDataStateStore

class PowerBankBleThingChannelRuntime(
    deviceId: String,
    override val productKey: String,
    private val thingModel: PowerBankThingModelDefinition,
    override val connectionState: DeviceDataStateStore,
    private val commandServiceProvider: () -> PowerBankCommandService?,
    private val availabilityCheck: () -> Boolean
) : ThingModelClient {
    /**
     * Reported on every result and error so callers can tell the reply came over BLE.
     */
    override val sourceChannel: ThingSourceChannel = ThingSourceChannel.LOCAL_BLE

    override val definition: PowerBankThingModelDefinition
        get() = thingModel

    /**
     * Available only when the external check passes and a command service currently exists; the
     * provider is called afresh each time.
     */
    override fun isAvailable(): Boolean {
        return availabilityCheck() && commandServiceProvider() != null
    }

    /**
     * An empty set is rejected, and a single key outside the writable list makes the whole set
     * unsupported, e.g. {textColor, brightness} gives false.
     */
    override fun supportsProperties(properties: Set<String>): Boolean {
        return properties.isEmpty().not() && properties.all { property ->
            property in writablePropertyKeys
        }
    }

    @Throws(ThingModelRuntimeException::class)
    override suspend fun writeProperties(
        properties: Map<String, Any?>,
        timeoutMs: Long
    ): ThingWriteResult {
        val service = commandServiceProvider()
            ?: throw ThingModelRuntimeException(
                error = ThingModelRuntimeError.DISCONNECTED,
                message = "BLE 通道不可用",
                accessChannel = sourceChannel
            )
        // All given keys go into one user-config command; keys absent from the map or of the wrong
        // type stay null. The thing-model key performanceMode fills the chargeMode field.
        val params = UserConfigCommandBuilder.UserConfigParams(
            chargeMode = properties.byte("performanceMode"),
            lowCurrentMode = properties.byte("lowCurrentMode"),
            screenOrientation = properties.byte("screenOrientation"),
            systemLanguage = properties.byte("systemLanguage"),
            systemTime = (properties["systemTime"] as? Number)?.toLong(),
            serialNumber = properties["productionSerialNumber"] as? String,
            textColor = properties.byte("textColor")
        )
        val result = service.setUserConfig(params)
        // A null result counts as failure; the input properties are echoed back as data either
        // way.
        val success = result?.success == true
        return ThingWriteResult(
            success = success,
            code = if (success) "0" else "BLE_WRITE_FAILED",
            message = if (success) "success" else "BLE set user config failed",
            data = properties,
            accessChannel = sourceChannel
        )
    }

    /**
     * Accepts exactly the names the when in invokeService handles, including both spellings of the
     * exception history service.
     */
    override fun supportsService(serviceName: String): Boolean {
        return serviceName in queryServiceNames
    }

    @Throws(ThingModelRuntimeException::class)
    override suspend fun invokeService(
        serviceId: String,
        arguments: Map<String, Any?>,
        timeoutMs: Long
    ): ThingServiceResult {
        val serviceName = serviceId
        val params = arguments
        val service = commandServiceProvider()
            ?: throw ThingModelRuntimeException(
                error = ThingModelRuntimeError.DISCONNECTED,
                message = "BLE 通道不可用",
                accessChannel = sourceChannel
            )
        val reply = when (serviceName) {
            "queryStatus" -> service.getStateInfo(true, timeoutMs)
            "queryDeviceInfo" -> service.getDevInfo(true, timeoutMs)
            "queryUserConfig" -> service.getUserConfig(true, timeoutMs)
            "exceptionHistory", "GetExceptionHistory" -> {
                // A missing or non-numeric page argument defaults to page 0.
                service.getExceptionHistory(params.byte("page") ?: 0.toByte(), true, timeoutMs)
            }
            else -> null
        }
        // A failed send, no reply or an unparsable one counts as a failed call; the device's
        // fields are answered in the same form as on USB.
        val result = service.parseReply(reply?.getOrNull())
        return ThingServiceResult(
            success = result?.success == true,
            code = result?.let { USBDeviceManager.errorCodeOf(it) } ?: "BLE_QUERY_FAILED",
            message = result?.let { USBDeviceManager.errorMessageOf(it) } ?: "BLE query failed",
            service = serviceName,
            data = result?.let { USBDeviceManager.toResultMap(it) } ?: emptyMap(),
            accessChannel = sourceChannel
        )
    }

    companion object {
        /**
         * Property keys that writeProperties maps into user-config params; supportsProperties
         * checks against this set.
         */
        private val writablePropertyKeys = setOf(
            "performanceMode",
            "lowCurrentMode",
            "screenOrientation",
            "systemLanguage",
            "systemTime",
            "productionSerialNumber",
            "textColor"
        )

        private val queryServiceNames = setOf(
            "queryStatus",
            "queryDeviceInfo",
            "queryUserConfig",
            "exceptionHistory",
            "GetExceptionHistory"
        )

        /**
         * Reads a numeric value and narrows it to a byte by keeping its low 8 bits, so 300 becomes
         * 44 and 200 becomes -56; non-numbers and missing keys give null.
         */
        private fun Map<String, Any?>.byte(key: String): Byte? {
            return (this[key] as? Number)?.toInt()?.toByte()
        }
    }


}
