/*
 * Fetches one device's properties through the shared properties cache and reports the outcome to
 * the callback.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper

internal suspend fun CloudPanelDevice.Companion.getProperties(iotId : String, refresh: Boolean, callback: PanelCallbackWrapper) {
    // The cache key is a map holding only the iotId.
    val req = mapOf("iotId" to iotId)
    mPropertiesCache.request(req, refresh).let {
        // A null cache result becomes API_REQUEST_ERROR.
        if(it == null) {
            callback.onComplete(false, IoTSDKError(ErrorCode.API_REQUEST_ERROR))
        } else {
            callback.onComplete(true, it)
        }
    }
}
