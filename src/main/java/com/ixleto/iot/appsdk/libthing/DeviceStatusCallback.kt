/*
 * Adapts an IoTCallback to a PanelCallbackWrapper, so a failure reports false with the IoTSDKError
 * and a response reports true with its raw data rather than the whole IoTResponse.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper

internal class DeviceStatusCallback(private val callback: PanelCallbackWrapper): IoTCallback {
    /**
     * When request failed, it will be called.
     *
     * @param request request
     * @param exception exception
     */
    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        // The request, which may be null here, is not passed on.
        callback.onComplete(false, exception)
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        callback.onComplete(true, response.rawData)
    }

}
