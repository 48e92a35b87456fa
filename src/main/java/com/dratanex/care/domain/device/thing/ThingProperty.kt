/*
 * Builds ready-configured property wrappers for one device.
 */
package com.dratanex.care.domain.device.thing

import com.dratanex.care.domain.device.thing.impl.EnumThingProperty
import com.dratanex.care.domain.enum_.RTCXDeviceStatus
import com.dratanex.care.domain.enum_.ThingPropertyType
import com.dratanex.care.domain.repo.DevicePropertyRepository

object ThingProperty {

    /**
     * Maps the LocalStatus property to RTCXDeviceStatus through fromInt and toInt, with OFFLINE as
     * the default handed to EnumThingProperty. Each call builds a new instance, so each has its
     * own LoadingCounter.
     */
    fun statusProperty(
        deviceId: String,
        devicePropertiesRepository: DevicePropertyRepository,
    ): EnumThingProperty<RTCXDeviceStatus> {
        return EnumThingProperty(
            deviceId = deviceId,
            devicePropertiesRepository = devicePropertiesRepository,
            type = ThingPropertyType.LocalStatus, // 设备的属性标识符
            defaultValue = RTCXDeviceStatus.OFFLINE,
            valueToEnum = RTCXDeviceStatus.Companion::fromInt,
            enumToValue = RTCXDeviceStatus::toInt,
        )
    }

}
