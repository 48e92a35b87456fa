/*
 * Implements the Tracker callbacks by logging one line per request stage under the tag
 * "LogTracker". Every line carries the request id and path, so the stages of one request can be
 * matched in the log.
 */
package com.ixleto.iot.appsdk.libapiclient.tracker

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

/** The default tracker: writes each stage of a request to the SDK log. */
class LogTracker : Tracker {
    private val tag = "LogTracker"

    override fun onSend(request: IoTRequest) {
        IoTLogger.d(tag, "send ${request.id} ${request.path}")
    }

    override fun onRealSend(requestWrapper: IoTRequestWrapper) {
        IoTLogger.d(tag, "real send ${requestWrapper.request.id} ${requestWrapper.request.path}")
    }

    override fun onFailure(request: IoTRequest, exception: Exception) {
        // Logged at error level with the exception's toString(); the other stages use debug level.
        IoTLogger.e(tag, "failure ${request.id} ${request.path} $exception")
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        IoTLogger.d(tag, "response ${request.id} ${request.path} code=${response.code}")
    }
}
