/*
 * Declares a callback with one method for a raw string response and one for an IoTSDKError
 * failure; the request may be null in both.
 */
package com.ixleto.iot.appsdk.libapiclient.callback

import androidx.annotation.Keep
import com.ixleto.iot.appsdk.libapiclient.request.IRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError

/**
 * Specified callback interface
 *
 */
@Keep
interface ICallback {
    fun onResponse(request: IRequest?, response: String)
    fun onFailure(request: IRequest?, exception: IoTSDKError)
}
