/*
 * Completes a set-properties call when the watched event fires, and always reports success with a
 * raw response string.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponseImpl
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper

import kotlin.jvm.internal.Ref

/**
 * 设置属性通知回调
 */
internal class SetPropertiesEventCallback(
    private val wrapper: PanelCallbackWrapper,
    private val elementRef: Ref.ObjectRef<String?>,
    private val request: IoTRequest,
) : EventEmitter.EventCallback {

    override fun onEvent(vararg args: Any?) {
        // If elementRef holds no raw text yet, a 200 response keyed by the request id is
        // serialized to JSON, so the success value is never null.
        val rawData: String = elementRef.element ?: let {
            val response = IoTResponseImpl(request.id, 200)
            JsonUtils.toJsonString(response)
        }
        wrapper.onComplete(true, rawData)
    }
}
