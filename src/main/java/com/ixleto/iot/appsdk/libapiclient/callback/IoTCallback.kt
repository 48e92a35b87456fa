/*
 * Declares a callback that receives a structured IoTResponse or an IoTSDKError for an IoTRequest.
 */
package com.ixleto.iot.appsdk.libapiclient.callback

import androidx.annotation.Keep
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError

@Keep
interface IoTCallback {
    fun onResponse(request: IoTRequest, response: IoTResponse)
    /**
     * Unlike onResponse, the request may be null here.
     */
    fun onFailure(request: IoTRequest?, exception: IoTSDKError)
}
