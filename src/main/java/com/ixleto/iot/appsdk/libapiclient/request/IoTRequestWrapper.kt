/*
 * Bundles a request with its optional callback and payload, and turns the payload into JSON text
 * and UTF-8 bytes for the body.
 */
package com.ixleto.iot.appsdk.libapiclient.request

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class IoTRequestWrapper(
	var request: IoTRequest,

	var callback: IoTCallback?,

	var payload: IoTRequestPayload
) {
	fun buildBody(): ByteArray {
		return try {
			// The bytes come from buildBodyString, so both body forms hold the same JSON.
			buildBodyString().toByteArray(Charset.forName("UTF-8"))
		} catch (ex: UnsupportedEncodingException) {
			ByteArray(0)
		}

	}

	fun buildBodyString(): String {
		return JsonUtils.toJsonString(payload)
	}
}
