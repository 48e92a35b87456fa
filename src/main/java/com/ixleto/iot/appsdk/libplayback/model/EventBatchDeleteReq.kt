/*
 * Request naming one device, the event ids to delete from it, and an optional lens.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class EventBatchDeleteReq(
    var iotId: String,
    var eventIds: List<Long>,
    var lensId: Int? = null,
) {

}
