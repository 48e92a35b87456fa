/*
 * Open base for OTA requests, naming a device and an optional module, which the check and progress
 * requests override.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

open class OTADeviceReq constructor(
    open val iotId: String,
    open val moduleName: String?
)
