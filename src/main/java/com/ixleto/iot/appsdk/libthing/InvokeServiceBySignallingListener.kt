/*
 * Adapts a signalling result listener for a service call to a PanelCallbackWrapper, passing a
 * false flag with the error or a true flag with the reply.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper

/**
 * 调用设备服务回调
 */
internal class InvokeServiceBySignallingListener(private val wrapper: PanelCallbackWrapper) :
    OnResultListener<SignallingRsp> {

    override fun onError(error: IoTSDKError) {
        wrapper.onComplete(false, error)
    }

    override fun onResult(result: SignallingRsp?) {
        // A null reply still completes as success.
        wrapper.onComplete(true, result)
    }
}
