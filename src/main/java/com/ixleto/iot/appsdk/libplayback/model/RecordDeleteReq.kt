/*
 * A plain class rather than a data class, so equality is by identity.
 */
package com.ixleto.iot.appsdk.libplayback.model

class RecordDeleteReq(
    var iotId: String,
    val beginTime: Long,
    var endTime: Long
) {
}
