/*
 * Carries one user notification: its id, type and optional JSON payload.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.alibaba.fastjson.JSONObject

data class UserNotificationMessage(val id: String, val type: UserNotificationType, val data: JSONObject?)
