/*
 * Asks for iotId's service history starting at startTime; endTime may be null.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class DeviceServiceHistoryReq(
    val iotId: String,
    val startTime: Long,
    val endTime: Long?
) {
    /**
     * Leaves endTime null.
     */
    constructor(iotId: String, startTime: Long) : this(iotId, startTime, null)
}
