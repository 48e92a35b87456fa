/*
 * Builds a new header map on every read of headers, so each call gets a fresh timestamp, nonce and
 * Date. The app key, Date and Accept headers are always set. Stage, User-Agent and mobileAgent are
 * added only when they are non-empty.
 */
package com.ixleto.iot.appsdk.libapiclient.request

import android.text.TextUtils
import java.util.Date
import java.util.UUID

class IoTRequestHeader(
        private val appKey: String,
        private val stage: String?,
        private val userAgent: String? = null,
        private var mobileAgent: String? = null
) {
  val headers: Map<String, String> get() {
    val headers = mutableMapOf<String, String>()
    headers["x-ca-key"] = appKey
    headers["x-ca-timestamp"] = System.currentTimeMillis().toString()
    // A random UUID gives each built header set a distinct nonce.
    headers["x-ca-nonce"] = UUID.randomUUID().toString()
    if (!TextUtils.isEmpty(stage)) {
      headers["x-ca-stage"] = stage!!
    }

    // user-agent
    if (!TextUtils.isEmpty(userAgent)) {
      headers["User-Agent"] = userAgent!!
    }
    if (!TextUtils.isEmpty(mobileAgent)) {
      headers["mobileAgent"] = mobileAgent!!
    }

    // common
    headers["Date"] = Date().toGMTString()
    headers["Accept"] = "application/json; charset=utf-8"
    return headers
  }
}
