/*
 * Holds the parameters of a month query for one device: a time span, a zone offset id and optional
 * lens, event and identifier filters.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class MonthQueryReq(
    val iotId: String,
    val beginTime: Long,
    val endTime: Long,
    val zoneOffsetId: String,
    var lensId: Int? = null,
    var eventType: Int? = null,
    var identifier: String? = null,
) {
    /**
     * Leaves all three filters null, for callers that cannot use Kotlin default arguments.
     */
    constructor(iotId: String, beginTime: Long, endTime: Long, zoneOffsetId: String) :
        this(iotId, beginTime, endTime, zoneOffsetId, null, null, null)
}
