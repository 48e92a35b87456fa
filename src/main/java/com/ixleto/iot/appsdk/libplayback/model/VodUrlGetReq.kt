package com.ixleto.iot.appsdk.libplayback.model

/** A play URL for the recording (or the event's clip) of a device between two times. */
data class VodUrlGetReq(
    var iotId: String,
    var beginTime: Long,
    var endTime: Long,
) {
    var lensId: Int? = null
    var eventId: Long? = null
}
