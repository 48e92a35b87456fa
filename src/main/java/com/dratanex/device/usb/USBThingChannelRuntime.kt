/*
 * Adapts a USB device manager to the thing-model client interface so callers can write properties
 * and invoke services over a local USB link. Both calls drop null values from their maps, forward
 * them to the manager, and re-tag the returned result with this client's channel. Any failure
 * except coroutine cancellation leaves as a ThingModelRuntimeException built by
 * toThingModelException. Connection state and availability are read from the manager on each
 * access rather than held here.
 */
package com.dratanex.device.usb

import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import com.dratanex.thingmodel.PowerBankThingModelDefinition
import com.dratanex.thingmodel.ThingModelClient
import com.dratanex.thingmodel.ThingModelRuntimeError
import com.dratanex.thingmodel.ThingModelRuntimeException
import com.dratanex.thingmodel.ThingServiceResult
import com.dratanex.thingmodel.ThingWriteResult
import devicedata.state.DeviceDataStateStore
import kotlin.coroutines.cancellation.CancellationException

/**
 * USB 本地链路对 [ThingModelClient] 的实现。
 *
 * - 属性写入与服务调用直接委托 [USBDeviceManager.setThingProperties] 与
 *   [USBDeviceManager.invokeThingService]；
 * - 结果统一标记为 [ThingSourceChannel.LOCAL_USB]；
 * - 底层异常统一映射为 [ThingModelRuntimeException]。
 */
class USBThingChannelRuntime(
    private val manager: USBDeviceManager,
    override val productKey: String,
    override val definition: PowerBankThingModelDefinition,
    deviceId: String,
) : ThingModelClient {

    /**
     * Every result and every mapped exception produced by this client is tagged with this channel
     * value.
     */
    override val sourceChannel: ThingSourceChannel = ThingSourceChannel.LOCAL_USB

    /**
     * A getter, so each read asks the manager for its current thingModelGateway instead of keeping
     * one captured at construction.
     */
    override val connectionState: DeviceDataStateStore
        get() = manager.thingModelGateway

    override suspend fun writeProperties(
        properties: Map<String, Any?>,
        timeoutMs: Long,
    ): ThingWriteResult {
        // Null values are removed before the non-null assertion runs, so the assertion cannot
        // fail; for example {a=1, b=null} becomes {a=1}.
        val normalizedProperties = properties.filterValues { it != null }.mapValues { it.value!! }
        // An empty map, or one that held only nulls, fails with PARAM_ERROR before the manager is
        // called and outside the catch block below.
        if (normalizedProperties.isEmpty()) {
            throw ThingModelRuntimeException(
                error = ThingModelRuntimeError.PARAM_ERROR,
                message = "properties 参数缺失或为空",
                accessChannel = sourceChannel,
            )
        }
        return try {
            // The copy changes only accessChannel, so whatever the manager reports is returned
            // with the USB channel stamped on it.
            manager.setThingProperties(normalizedProperties, timeoutMs).copy(accessChannel = sourceChannel)
        } catch (err: Throwable) {
            // Every failure other than cancellation leaves this method as a ThingModelRuntimeException.
            if (err is CancellationException) throw err
            throw err.toThingModelException()
        }
    }

    /**
     * Only emptiness is checked; names are not compared with the definition, so any non-empty set
     * is reported as supported.
     */
    override fun supportsProperties(properties: Set<String>): Boolean {
        return properties.isNotEmpty()
    }

    override suspend fun invokeService(
        serviceName: String,
        params: Map<String, Any?>,
        timeoutMs: Long,
    ): ThingServiceResult {
        // There is no emptiness check here, so a call whose parameters were all null is still sent
        // with an empty map.
        val normalizedParams = params.filterValues { it != null }.mapValues { it.value!! }
        return try {
            manager.invokeThingService(
                serviceName = serviceName,
                params = normalizedParams,
                timeoutMs = timeoutMs,
            ).copy(accessChannel = sourceChannel)
        } catch (err: Throwable) {
            // Cancellation is rethrown untouched so coroutine cancellation keeps propagating
            // instead of being reported as a device error.
            if (err is CancellationException) throw err
            throw err.toThingModelException()
        }
    }

    override fun supportsService(serviceName: String): Boolean {
        // Any non-blank name is accepted; this client does not check whether the service exists.
        return serviceName.isNotBlank()
    }

    override fun isAvailable(): Boolean = manager.isAvailable()

    /**
     * 把底层异常映射成统一的 [ThingModelRuntimeException]。
     */
    fun Throwable.toThingModelException(): ThingModelRuntimeException {
        // An exception that is already mapped passes through as is, keeping its own error, message
        // and channel.
        if (this is ThingModelRuntimeException) return this
        val error =
            when (this) {
                is USBProtocolCommandException -> when (this.error) {
                    // This inner when covers every USBProtocolCommandError value with no else
                    // branch, so adding a value to that enum requires a new branch here.
                    USBProtocolCommandError.DISCONNECTED -> ThingModelRuntimeError.DISCONNECTED
                    USBProtocolCommandError.PARAM_ERROR -> ThingModelRuntimeError.PARAM_ERROR
                    USBProtocolCommandError.SCHEMA_NOT_FOUND -> ThingModelRuntimeError.SCHEMA_NOT_FOUND
                    USBProtocolCommandError.TIMEOUT -> ThingModelRuntimeError.TIMEOUT
                    USBProtocolCommandError.PARSE_ERROR -> ThingModelRuntimeError.PARSE_ERROR
                    USBProtocolCommandError.DEVICE_ALERT -> ThingModelRuntimeError.DEVICE_ALERT
                }
                else -> ThingModelRuntimeError.PARSE_ERROR
            }
        // Protocol exceptions keep their message unchanged; any other throwable gets a prefix
        // before its message, which prints as "null" when the throwable has none, and the original
        // is kept as cause.
        return ThingModelRuntimeException(
            error = error,
            message = if (this is USBProtocolCommandException) this.message else "执行异常: ${message}",
            accessChannel = sourceChannel,
            cause = this,
        )
    }
}
