/*
 * Exposes one string-valued device property as a Flow on top of BaseThingProperty, with key
 * serving as the device id (empty when null) and no IPC feature attached.
 */
package com.dratanex.care.domain.device.thing.impl

import com.dratanex.care.domain.device.thing.BaseThingProperty
import com.dratanex.care.domain.enum_.IPCFeatureEnum
import com.dratanex.care.domain.enum_.ThingPropertyType
import com.dratanex.care.domain.repo.DevicePropertyRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class StringThingProperty(
    val key: String?,
    override val devicePropertiesRepository: DevicePropertyRepository,
    override val propertyType: ThingPropertyType,
) : BaseThingProperty<String>() {
    override val deviceId: String
        get() = key.orEmpty()
    override val ipcFeature: IPCFeatureEnum?
        get() = null
    /**
     * Built once on first access and then reused; any null emission becomes an empty string, so
     * collectors only ever receive non-null String values.
     */
    override val valueFlow: Flow<String> by lazy {
        getInlinePropertyFlow<String>().map { it.orEmpty() }
    }
}
