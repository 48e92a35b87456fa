/*
 * Holds one thing's identifiers, status, type, timestamps and optional details.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingInfo(
    var iotId: String,
    var productKey: String,
    var sn: String,
    val status: Int,
    val thingType: String,
    val gmtModified: Long,
    val gmtCreate: Long,
    val sdkVersion: String? = null,
    val firmwareVersion: String? = null,
    val netAddress: String? = null,
    val activeTime: Long? = null,
    val name: String? = null
) {
    /**
     * The no-argument constructor sets empty strings and zeros and leaves every optional field
     * null.
     */
    constructor() : this("", "", "", 0, "", 0L, 0L)
}
