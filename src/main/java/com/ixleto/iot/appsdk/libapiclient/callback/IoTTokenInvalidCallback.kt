/*
 * Functional interface, so a lambda can implement it; the error may be null.
 */
package com.ixleto.iot.appsdk.libapiclient.callback

import androidx.annotation.Keep
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError

@Keep
fun interface IoTTokenInvalidCallback {
    fun onTokenInvalid(error: IoTSDKError?)
}
