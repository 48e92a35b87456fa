/*
 * Adapts the last-event request callback to a PanelCallbackWrapper. On failure it passes a false
 * flag with the SDK error, and on success a true flag with the event list.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper
import com.ixleto.iot.appsdk.libthing.model.ThingEventGetRsp

/**
 * 获取最后一次事件回调
 */
internal class GetLastEventCallback(private val wrapper: PanelCallbackWrapper) :
    IoTCallback {

    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        wrapper.onComplete(false, exception)
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        // The payload is expected to be a ThingEventGetRsp, and only its dataList is forwarded.
        val rsp = response.data as ThingEventGetRsp
        wrapper.onComplete(true, rsp.dataList)
    }

}
