/*
 * Carries one non-null latestBeginTime value returned for a device.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class DeviceDescRsp(
    val latestBeginTime: Long
)
