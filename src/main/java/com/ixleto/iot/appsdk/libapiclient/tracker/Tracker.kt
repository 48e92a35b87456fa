/*
 * Hooks that observe a request: when it is sent, when its wrapper with payload goes out, and when
 * it fails or gets a response.
 */
package com.ixleto.iot.appsdk.libapiclient.tracker

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestWrapper

interface Tracker {
	fun onSend(request: IoTRequest)

	fun onRealSend(requestWrapper: IoTRequestWrapper)

	fun onFailure(request: IoTRequest, exception: Exception)

	fun onResponse(request: IoTRequest, response: IoTResponse)
}
