/*
 * Reads and writes one enum-valued device property. Raw values become an Int, which valueToEnum
 * maps to the enum, falling back to defaultValue. Writes go through enumToValue into a one-entry
 * map keyed by the type's identifier. valueFlow applies the same mapping to the inline property
 * flow.
 */
package com.dratanex.care.domain.device.thing.impl

import logutil.ErrorLog
import com.dratanex.care.domain.device.thing.BaseThingProperty
import com.dratanex.care.domain.enum_.IPCFeatureEnum
import com.dratanex.care.domain.enum_.ThingPropertyType
import com.dratanex.care.domain.repo.DevicePropertyRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 枚举类型的 Thing Property 实现
 */
class EnumThingProperty<T : Enum<T>>(
    override val deviceId: String,
    override val devicePropertiesRepository: DevicePropertyRepository,
    private val type: ThingPropertyType,
    private val defaultValue: T,
    private val valueToEnum: (Int) -> T?,
    private val enumToValue: (T) -> Int,
) : BaseThingProperty<T>() {

    override val propertyType: ThingPropertyType
        get() = type

    override val ipcFeature: IPCFeatureEnum?
        get() = null

    override fun toPropertyMap(value: T): Map<String, Any> {
        return mapOf(propertyType.identifier to enumToValue(value))
    }

    /**
     * Lazy, so the mapped flow is built once per instance and the same object is returned on every
     * access.
     */
    override val valueFlow: Flow<T> by lazy {
        getInlinePropertyFlow<Int>()
            .map { value -> value?.let { valueToEnum(it) } ?: defaultValue }
    }

    fun loadValue(): T {
        val property =
            devicePropertiesRepository.getDeviceProperty(
                deviceId = deviceId,
                method = type.identifier,
            )
        // 从 Any 转换为 Int
        val intValue: Int? =
            try {
                // Int is checked first so it passes unchanged. Other numbers are truncated by
                // toInt, so 2.9 gives 2. Non-numeric strings give null.
                when (property) {
                    is Int -> property
                    is Number -> property.toInt()
                    is String -> property.toIntOrNull()
                    else -> null
                }
            } catch (e: Exception) {
                ErrorLog.log("convertValue error: ", e.message, "ConvertValue", null)
                null
            }
        // For example, "7" with no enum for 7 returns defaultValue.
        return intValue?.let { valueToEnum(it) } ?: defaultValue
    }
}
