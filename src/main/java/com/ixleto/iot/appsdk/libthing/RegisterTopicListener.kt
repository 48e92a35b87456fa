/*
 * Handles the reply to a cloud topic registration over signalling. Errors are only logged, while a
 * reply carrying a non-200 code destroys the device.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

/**
 * 注册云端topic
 */
internal class RegisterTopicListener(private val device: CloudPanelDevice) : OnResultListener<SignallingRsp> {

    override fun onError(error: IoTSDKError) {
        IoTLogger.e(CloudPanelDevice.TAG, "registerTopic onError $this", error)
    }

    override fun onResult(result: SignallingRsp?) {
        // A null result, null code or 200 does nothing; code 403, for example, destroys the device
        // and logs an error carrying 403 and the reply message.
        result?.code?.let {
            if (it != 200) {
                device.destroy()
                val sdkError = IoTSDKError(it, result.message)
                IoTLogger.e(CloudPanelDevice.TAG, "registerTopic onResult failed $this", sdkError)
                return
            }
        }
    }
}
