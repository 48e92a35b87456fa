/*
 * Requests pictures by id for one device, with an optional lens and data source.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class GetPictureReq(
    val iotId: String,
    val pictureIdList: List<String>,
    val lensId: Int?,
    val datasource: String?,
) {
    /**
     * Three-argument form leaves datasource null.
     */
    constructor(iotId: String, pictureIdList: List<String>, lensId: Int?) :
        this(iotId, pictureIdList, lensId, null)
}
