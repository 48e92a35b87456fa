/*
 * Carries one dispatched notification: fixed identity and payload, plus productKey and deviceName,
 * which stay mutable.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.alibaba.fastjson.JSONObject

data class NotificationMessage(
    val id: String,
    val type: NotificationType,
    val iotId: String?,
    val data: JSONObject?,
    val lensId: Int?,
    var productKey:String? = null,
    var deviceName:String? = null,
    )
