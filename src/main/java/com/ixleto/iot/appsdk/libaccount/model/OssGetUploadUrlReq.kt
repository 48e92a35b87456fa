/*
 * Request data for an upload URL; both shortcut constructors fix picType to "jpg" and leave
 * expireHours and lensId null.
 */
package com.ixleto.iot.appsdk.libaccount.model

import com.ixleto.iot.appsdk.libaccount.enums.OssGetUploadUrlType

data class OssGetUploadUrlReq(
    val useType: Int,
    val picType: String?,
    val expireHours: Int?,
    val iotId: String?,
    val lensId: Int?
) {

    /**
     * useType is taken from the enum's type field, and iotId stays null.
     */
    constructor(uploadUrlType: OssGetUploadUrlType) : this(
        useType = uploadUrlType.type,
        picType = "jpg",
        expireHours = null,
        iotId = null,
        lensId = null
    )

    /**
     * Only iotId varies here; useType is always the PTZ_PRESET type.
     */
    constructor(iotId: String) : this(
        useType = OssGetUploadUrlType.PTZ_PRESET.type,
        picType = "jpg",
        expireHours = null,
        iotId = iotId,
        lensId = null
    )

}
