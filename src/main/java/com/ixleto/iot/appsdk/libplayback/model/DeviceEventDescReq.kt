/*
 * Builds an IDeviceDescReq keyed by iotId, with optional, mutable lensId and eventType filters.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class DeviceEventDescReq(
    override val iotId: String,
    var lensId: Int? = null,
    var eventType: Int? = null
) : IDeviceDescReq {
    /**
     * Gives the same result as the primary constructor with its defaults, leaving both filters
     * null.
     */
    constructor(iotId: String) : this(iotId, null, null)
}
