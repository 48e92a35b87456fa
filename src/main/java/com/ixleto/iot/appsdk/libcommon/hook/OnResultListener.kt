/*
 * Two-way callback: onResult may receive null, and onError always receives an IoTSDKError.
 */
package com.ixleto.iot.appsdk.libcommon.hook

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError

interface OnResultListener<T> {
    fun onResult(result: T?)
    fun onError(error: IoTSDKError)
}
