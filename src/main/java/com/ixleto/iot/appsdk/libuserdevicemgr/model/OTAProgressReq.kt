/*
 * OTA progress request, carrying only the device and module fields it overrides from its base.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class OTAProgressReq(
    override val iotId: String,
    override val moduleName: String?
) : OTADeviceReq(iotId, moduleName)
