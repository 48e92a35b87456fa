package com.ixleto.iot.appsdk.libcommon.enums

/**
 * The cloud a device or request belongs to: the common platform, the special (separately deployed)
 * platform, or a device reached directly on the local network.
 */
enum class CloudPlatformTypeEnum {
    COMMON,
    SPECIAL,
    LAN
}
