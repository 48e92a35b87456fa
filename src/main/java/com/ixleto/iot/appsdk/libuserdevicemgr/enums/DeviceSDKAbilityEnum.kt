package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/** Abilities a device's SDK reports, by code in its deviceSdkAbility list. */
enum class DeviceSDKAbilityEnum(val code: Int) {
    SDK_ABILITY_COMPRESS_DATA(1),
    SDK_ABILITY_RTC_P2P(2)
}
