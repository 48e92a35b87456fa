/*
 * Adapts an IoTCallback for a service invocation to a PanelCallbackWrapper, and failures pass the
 * IoTSDKError with a false flag.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper

/**
 * 调用设备服务回调
 */
internal class InvokeServiceCallback(private val wrapper: PanelCallbackWrapper) : IoTCallback {

    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        wrapper.onComplete(false, exception)
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        // Success passes the response's rawData text, not the parsed data object as the last-event
        // callback does.
        wrapper.onComplete(true, response.rawData)
    }
}
