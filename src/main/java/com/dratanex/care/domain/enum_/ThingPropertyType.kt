/*
 * Lists the named properties of a device, each pairing an identifier string with a readable label.
 */
package com.dratanex.care.domain.enum_

/**
 * 物的属性
 */
enum class ThingPropertyType(val identifier: String, val label: String = "") {
    LocalDeviceId("LocalDeviceId", "设备 Id"),
    LocalDeviceName("LocalDeviceName", "设备名"),
    LocalDeviceOwner("LocalDeviceOwner", "是否是设备拥有者"),
    /**
     * The identifier is singular while the constant name is plural, so lookups must use
     * identifier.
     */
    LocalSharePermissions("LocalSharePermission", "设备共享权限属性"),
    LocalStatus("LocalStatus", "app 本地维护的在线状态属性"),
    LocalStatusTimestamp("LocalStatusTimestamp", "app 本地维护的在线状态的时间戳属性"),
    Battery("Battery", "app 本地维护的设备电量属性"),
    
    IPAddress("IPAddress", "IP地址"),
    Definition("definition", "清晰度"),
    /**
     * Constant name and identifier are unrelated here.
     */
    ZC_PROPERTIES("PT_data", "桌充透传物模型");
}
