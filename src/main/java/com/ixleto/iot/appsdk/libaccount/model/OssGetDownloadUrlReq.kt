/*
 * Request data: a file name, expiry in hours, and an iotId that defaults to null.
 */
package com.ixleto.iot.appsdk.libaccount.model

data class OssGetDownloadUrlReq(
    val fileName: String,
    val expireHours: Int,
    val iotId: String? = null
)
