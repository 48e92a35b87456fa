/*
 * Gives app code one entry point for a power bank. Connecting and observing state go through the
 * BLE manager, while service calls and property writes are routed to the device's runtime, looked
 * up in the thing-model registry.
 */
package com.dratanex.iot.connect.manager

import com.dratanex.thingmodel.PowerBankDataBaseState
import com.dratanex.thingmodel.ThingDeviceRuntime
import com.dratanex.thingmodel.ThingModelRuntimeException
import com.dratanex.thingmodel.ThingModelRuntimeRegistry
import com.dratanex.thingmodel.ThingServiceResult
import com.dratanex.thingmodel.ThingWriteResult
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.annotation.Factory
import app.device.product.PowerBankModel

/**
 * Koin builds a new instance at each injection, and it keeps no state beyond the manager it is
 * given.
 */
@Factory
class PowerBankDataManager(
    private val powerBankBleManager: PowerBankBleManager
) {

    suspend fun  connectBle(
        deviceMac:String,
        deviceModel: PowerBankModel,
        forceReconnect: Boolean = false,
        autoPostConnectFetch: Boolean = true,
    ) {
        powerBankBleManager.connect(
            newDeviceMac = deviceMac,
            deviceModel = deviceModel,
            forceReconnect = forceReconnect,
            autoPostConnectFetch = autoPostConnectFetch
        )
    }

    fun observeDeviceState(deviceId: String): StateFlow<PowerBankDataBaseState> {
        return powerBankBleManager.deviceDataBaseFlow(deviceId)
    }

    @Throws(ThingModelRuntimeException::class)
    suspend fun invokeThingService(
        deviceId: String?,
        serviceName: String?,
        params: Map<String, Any?> = emptyMap(),
        timeoutMillis: Long = 10000L
    ): ThingServiceResult {
        // A null service name is passed on as an empty string; the runtime decides how to answer
        // it.
        return requireRuntime(deviceId).invokeService(
            serviceId = serviceName.orEmpty(),
            params = params,
            timeoutMs = timeoutMillis
        )
    }

    suspend fun setThingProperties(
        deviceId: String?,
        properties: Map<String, Any?>,
        timeoutMillis: Long = 10000L
    ): ThingWriteResult {
        return requireRuntime(deviceId).writeProperties(
            properties = properties,
            timeoutMs = timeoutMillis
        )
    }



    /**
     * Throws the registry's not-found exception for a null or blank id and for an id with no
     * registered runtime, so both invokeThingService and setThingProperties fail before any device
     * call.
     */
    private fun requireRuntime(deviceId: String?) : ThingDeviceRuntime {
        val stableDeviceId = deviceId?.takeUnless { it.isBlank() }
            ?: throw ThingModelRuntimeRegistry.createNotFoundException(deviceId)
        return ThingModelRuntimeRegistry.runtimes[stableDeviceId]
            ?: throw ThingModelRuntimeRegistry.createNotFoundException(deviceId)
    }
}
