package com.dratanex.care.domain.device.thing.impl

import com.dratanex.care.domain.device.thing.BaseThingProperty
import com.dratanex.care.domain.enum_.IPCFeatureEnum
import com.dratanex.care.domain.enum_.ThingPropertyType
import com.dratanex.care.domain.repo.DevicePropertyRepository
import kotlinx.coroutines.flow.Flow

class LongThingProperty internal constructor(
    override val deviceId: String,
    override val devicePropertiesRepository: DevicePropertyRepository,
    override val propertyType: ThingPropertyType,
) : BaseThingProperty<Long>() {
    override val ipcFeature: IPCFeatureEnum?
        get() = null
    /**
     * Built once on first access and shared afterwards. Values are converted to Long? first, then
     * nulls become 0.
     */
    override val valueFlow: Flow<Long> by lazy {
        TransformingFlow(
            ConvertingFlow(
                createValueDrivenFlow(
                    baseDeviceId = deviceId,
                    devicePropertiesRepository = devicePropertiesRepository,
                )
            ),
            this
        )
    }
}
