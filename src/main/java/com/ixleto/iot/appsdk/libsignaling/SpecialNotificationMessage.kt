/*
 * Holds one notification for subscribers. productKey and deviceName are declared outside the
 * constructor, so data-class equality, hashCode and copy ignore them.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.alibaba.fastjson.JSONObject

data class SpecialNotificationMessage(
    val id: String,
    val type: SpecialNotificationType,
    val iotId: String?,
    val data: JSONObject?,
    val lensId: Int?
) {
    var productKey: String? = null
    var deviceName: String? = null
}
