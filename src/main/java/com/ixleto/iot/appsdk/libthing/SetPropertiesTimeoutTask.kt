/*
 * Runs when a set-properties watch expires, using the device's current propertiesTimeout as its
 * delay. On expiry it logs the watched key, re-registers the cloud topic and fails the call with
 * THING_MODEL_SET_PROPERTIES_TIMEOUT.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper

import kotlin.jvm.internal.Ref

/**
 * 设置属性到期任务
 */
internal class SetPropertiesTimeoutTask(
    private val elementRef: Ref.ObjectRef<String?>,
    private val device: CloudPanelDevice,
    private val wrapper: PanelCallbackWrapper,
) : EventEmitter.EventTimeoutTask {

    /**
     * This is a getter, not a stored value, so the device's timeout is read again each time it is
     * asked for.
     */
    override val timeout: Long
        get() = device.propertiesTimeout

    override fun runTask() {
        IoTLogger.w(CloudPanelDevice.TAG, "setProperties watch timeout: ${elementRef.element}")
        // 设置属性超时, 重新发起注册云端Topic
        device.registerTopic()
        // 回调设置属性超时异常
        wrapper.onComplete(false, IoTSDKError(ErrorCode.THING_MODEL_SET_PROPERTIES_TIMEOUT))
    }
}
