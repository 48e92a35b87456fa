/*
 * Reported OTA progress of a device module, with versions, type, status and description, where any
 * field may be null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class OTAProgressRsp(
    val iotId: String?,
    val moduleName: String?,
    val currentVersion: String?,
    val firmwareVersion: String?,
    val otaType: String?,
    val status: String?,
    val desc: String?
)
