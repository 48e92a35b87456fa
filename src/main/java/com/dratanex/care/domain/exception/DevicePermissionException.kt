package com.dratanex.care.domain.exception

import com.dratanex.care.domain.enum_.IPCFeatureEnum

/**
 * Exception type that takes an IPCFeatureEnum value when it is built.
 */
class DevicePermissionException(feature: IPCFeatureEnum) : Exception()
