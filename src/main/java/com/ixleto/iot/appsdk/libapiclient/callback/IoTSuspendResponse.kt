/*
 * Bundles a request, an error and a response into one value; each field defaults to null.
 */
package com.ixleto.iot.appsdk.libapiclient.callback

import androidx.annotation.Keep
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError

@Keep
data class IoTSuspendResponse(
    val request: IoTRequest? = null,
    val error: IoTSDKError? = null,
    val response: IoTResponse? = null
)
