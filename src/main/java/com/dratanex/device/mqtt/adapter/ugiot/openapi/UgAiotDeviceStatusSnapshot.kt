/*
 * Holds a device's reported status and times; any field may be absent.
 */
package com.dratanex.device.mqtt.adapter.ugiot.openapi

data class UgAiotDeviceStatusSnapshot(
    val productKey: String?,
    val deviceName: String?,
    val status: String?,
    val time: Long?,
    val lastOnlineTime: Long?,
)
