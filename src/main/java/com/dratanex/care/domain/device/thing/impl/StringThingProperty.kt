package com.dratanex.care.domain.device.thing.impl

import com.dratanex.care.domain.device.thing.BaseThingProperty
import com.dratanex.care.domain.enum_.IPCFeatureEnum
import com.dratanex.care.domain.enum_.ThingPropertyType
import com.dratanex.care.domain.repo.DevicePropertyRepository
import kotlinx.coroutines.flow.Flow

class StringThingProperty(
    val key: String?,
    override val devicePropertiesRepository: DevicePropertyRepository,
    override val type: ThingPropertyType,
) : BaseThingProperty<String>() {
    /**
     * The key doubles as the device id, so a null key gives a null id.
     */
    override val deviceId: String?
        get() = key
    override val ipcFeature: IPCFeatureEnum?
        get() = null
    /**
     * Built on first access and reused after that, so every reader shares one flow.
     */
    override val flow: Flow<String> by lazy {
        getInlinePropertyFlow<String>(
            key, typeToken = ThingStringTypeToken(),
            propertyType = type, devicePropertiesRepository
        )
    }
}
