/*
 * Declares what a runtime thing-model client offers: product key, definition, connection state and
 * source channel, checks for supported properties and services, and suspending property writes and
 * service calls that take a timeout and may throw ThingModelRuntimeException.
 */
package com.dratanex.thingmodel

import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import devicedata.state.DeviceDataStateStore

/** Interaction surface of a thing model at runtime. */
interface ThingModelClient {
    val productKey: String

    val definition: PowerBankThingModelDefinition

    val connectionState: DeviceDataStateStore

    val sourceChannel: ThingSourceChannel

    fun supportsProperties(propertyIds: Set<String>): Boolean

    fun supportsService(serviceId: String): Boolean

    @Throws(ThingModelRuntimeException::class)
    suspend fun writeProperties(properties: Map<String, Any?>, timeoutMs: Long): ThingWriteResult

    @Throws(ThingModelRuntimeException::class)
    suspend fun invokeService(serviceId: String, arguments: Map<String, Any?>, timeoutMs: Long): ThingServiceResult

    fun isAvailable(): Boolean
}
