/*
 * Holds one typed device property: subclasses supply the device id, repository, property type and
 * valueFlow, and reads come from the repository's observeProperty stream for that identifier. A
 * write through setProperty first checks the optional IPC feature against the device's
 * LocalSharePermissions value. It then sends toPropertyMap's result to setMultipleProperties
 * inside the instance's LoadingCounter, whose loading state loadingAndValueFlow pairs with values.
 */
package com.dratanex.care.domain.device.thing

import com.dratanex.care.domain.device.thing.impl.LoadingCounter
import com.dratanex.care.domain.enum_.IPCFeatureEnum
import com.dratanex.care.domain.enum_.ThingPropertyType
import com.dratanex.care.domain.exception.DevicePermissionException
import com.dratanex.care.domain.model.BaseBean
import com.dratanex.care.domain.repo.DevicePropertyRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlin.time.Duration.Companion.seconds

abstract class BaseThingProperty<T> {

    abstract val deviceId: String
    abstract val devicePropertiesRepository: DevicePropertyRepository
    open val ipcFeature: IPCFeatureEnum?
        get() = null
    abstract val propertyType: ThingPropertyType

    /**
     * The default sends the value under the type's single identifier key; override to write
     * several keys at once, since setProperty passes the whole map to setMultipleProperties with a
     * 15-second argument.
     */
    open fun toPropertyMap(value: T): Map<String, Any?> {
        return mapOf(
            propertyType.identifier to value
        )
    }

    abstract val valueFlow: Flow<T>

    /** The property's raw live value from the device's property stream, null while unknown. */
    protected fun createValueDrivenFlow(baseDeviceId: String, devicePropertiesRepository: DevicePropertyRepository): Flow<Any?> =
        devicePropertiesRepository.observeProperty(baseDeviceId, propertyType.identifier)

    /** The property's live value as V, null while unknown. */
    @Suppress("UNCHECKED_CAST")
    fun <V> getInlinePropertyFlow(): Flow<V?> =
        createValueDrivenFlow(deviceId, devicePropertiesRepository).map { it as? V }

    /**
     * Every setProperty call on this instance goes through this counter's runInLoading.
     */
    val mutex = LoadingCounter()

    // Pairs the current loading state with the latest property value
    // combine emits only after both the loading flow and valueFlow have emitted at least once.
    val loadingAndValueFlow: Flow<LoadingAndValue<T>> by lazy(LoadingAndValueFlowSupplier(this))

    @Suppress("UNCHECKED_CAST")
    open suspend fun setProperty(value: T): Result<Unit> {
        val feature = ipcFeature
        return when {
            // With no feature the write always goes ahead; otherwise the safe cast gives null when
            // the stored permissions are missing or not a Set, and checkFeature decides.
            feature == null || feature.checkFeature(
                devicePropertiesRepository.getDeviceProperty(
                    deviceId,
                    ThingPropertyType.LocalSharePermissions.identifier
                ) as? Set<String>
            )
            -> {
                mutex.runInLoading {
                    devicePropertiesRepository.setMultipleProperties(
                        deviceId, toPropertyMap(value), 15.seconds
                    )
                }
            }

            else -> Result.failure(
                DevicePermissionException(ipcFeature!!)
            )
        }
    }

    data class LoadingAndValue<out T>(
        val loading: Boolean,
        val value: T,
    ) : BaseBean
}
