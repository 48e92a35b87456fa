package com.dratanex.care.domain.enum_

/** The camera (IPC) feature a thing property belongs to; properties outside a camera feature have none. */
enum class IPCFeatureEnum {
    ;

    /** True when the shared-device permissions hold this feature. */
    fun checkFeature(permissions: Set<String>?): Boolean = permissions?.contains(name) == true
}
