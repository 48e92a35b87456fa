/*
 * Handles the cloud reply to a set-properties request, sharing state through Ref cells whose
 * contents may change after construction. Failure reports the error, and success updates the local
 * cache, then schedules a property refresh.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper

import kotlin.jvm.internal.Ref

/**
 * 设置属性回调
 */
internal class SetPropertiesRequestCallback(
    private val eventKeyRef: Ref.ObjectRef<String?>,
    private val wrapper: PanelCallbackWrapper,
    private val device: CloudPanelDevice,
    private val items: Map<String, Any?>,
    private val rawDataRef: Ref.ObjectRef<String?>,
    private val callbackSuppressed: Ref.BooleanRef,
    private val lensId: Int?,
) : IoTCallback {

    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        // 请求失败, 则结束监听
        eventKeyRef.element?.let {
            // A null key means there is nothing to remove; otherwise the listener is taken off the
            // emitter before the error is reported.
            device.eventEmitter.off(it)
        }
        wrapper.onComplete(false, exception)
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        items.forEach {
            // 设置本地属性缓存
            device.updateLocalProperty(lensId, it.key, it.value)
        }
        // 回调设置属性回调
        rawDataRef.element = response.rawData
        if (!callbackSuppressed.element) {
            wrapper.onComplete(true, response.rawData)
        }
        // 安排属性刷新
        device.schedulePropertyRefresh()
    }
}
