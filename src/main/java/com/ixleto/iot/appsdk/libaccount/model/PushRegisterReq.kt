/*
 * Push registration data: regId, vendor and timezone are fixed at construction.
 */
package com.ixleto.iot.appsdk.libaccount.model

data class PushRegisterReq(
    val regId: String,
    val vendor: Int,
    val timezone: String
) {
    /**
     * Body properties are left out of equals, hashCode, copy and toString.
     */
    var clientExt: String? = null
    var remark: String? = null
    var clientOsVersion: String = ""
    var clientAppVersion: String = ""
}
