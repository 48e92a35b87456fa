/*
 * Routes special-gateway device notifications to per-device subscribers. Callbacks register on a
 * private EventEmitter under a key made from the notification type name and the iotId, and
 * emitEvent fires that same key. startObserve supplies status events: it hooks THING_STATUS_NOTIFY
 * on SpecialSignalingDeviceMgr, turns each payload into a JSON object, wraps it in a DEVICE_STATUS
 * message and passes it to emitEvent. getDeviceStatus is a separate one-off request that does not
 * use the emitter.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.SimpleDeviceInfo
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr

object SpecialDeviceNotificationMgr {
    private val tag = "SpecialDeviceNotificationMgr"
    /**
     * Built in OriginThread mode, so thread switching is left to the callbacks, which choose a
     * thread through their own onMainThread flag.
     */
    private val emitter = EventEmitter(EventEmitter.EmitInThreadModeEnum.OriginThread)

    /**
     * 获取设备状态
     * @param iotId String 设备在平台上的唯一标志码
     * @param callback IoTCallback 请求结果的回调
     */
    @JvmStatic
    fun getDeviceStatus(iotId: String, callback: IoTCallback) {
        val wrapper = IoTCallbackWrapper(callback)
        SpecialGatewayAPIUtil.authRequest("/client/thing/status/get", mapOf("iotId" to iotId), wrapper, null)
    }

    /**
     * 订阅设备通知
     * @param deviceInfo SimpleDeviceInfo 设备信息
     * @param notificationType SpecialNotificationType 设备通知类型
     * @param callback SpecialMessageNotificationCallback 设备通知的回调
     */
    @JvmStatic
    fun subscribe(
        deviceInfo: SimpleDeviceInfo,
        notificationType: SpecialNotificationType,
        callback: SpecialMessageNotificationCallback
    ) {
        // For example, DEVICE_STATUS with iotId abc gives the key DEVICE_STATUS_abc. unsubscribe
        // and emitEvent build the key the same way, so all three calls must use the same type and
        // iotId.
        val key = "${notificationType.name}_${deviceInfo.iotId}"
        // Skipping a callback that is already on this key stops a repeated subscribe from making
        // one emit call it twice.
        if (!emitter.has(key, callback)) {
            emitter.on(key, callback)
        }
    }

    /**
     * 取消订阅的某个类型的设备通知
     * @param deviceInfo SimpleDeviceInfo 设备信息
     * @param notificationType SpecialNotificationType 订阅时所传递的设备通知类型
     * @param callback SpecialMessageNotificationCallback 订阅时所传递的设备通知的回调
     */
    @JvmStatic
    fun unsubscribe(
        deviceInfo: SimpleDeviceInfo,
        notificationType: SpecialNotificationType,
        callback: SpecialMessageNotificationCallback
    ) {
        val key = "${notificationType.name}_${deviceInfo.iotId}"
        // Removes only this callback object from the key; other callbacks for the same device and
        // type stay registered.
        emitter.off(key, callback)
    }

    fun emitEvent(
        deviceInfo: SimpleDeviceInfo,
        notificationType: SpecialNotificationType,
        msg: SpecialNotificationMessage
    ) {
        val key = "${notificationType.name}_${deviceInfo.iotId}"
        emitter.emit(key, msg)
    }

    /**
     * 启动状态变化事件订阅
     */
    fun startObserve() {
        SpecialSignalingDeviceMgr.also { mgr ->
            SignalingCmdDef.THING_STATUS_NOTIFY.also { def ->
                if (mgr.has(def.method)) {
                    // Returns from startObserve itself, not only from the lambda. Any listener
                    // already on this method, even one added elsewhere, blocks a second
                    // registration, so repeated calls add nothing.
                    return
                }
                mgr.on(def.method, object : EventEmitter.EventCallback {
                    override fun onEvent(vararg args: Any?) {
                        (args[0] as SignallingDeviceReqParams).let {
                            // Serialising params and parsing them back gives a JSON object
                            // whatever type params has; when the parse gives null, the event is
                            // dropped without an emit.
                            it.params.let { rsp ->
                                val jObj = JsonUtils.parseJson(JsonUtils.toJsonString(rsp))
                                IoTLogger.d(tag, "$def $jObj")
                                jObj?.let { jBody ->
                                    val iotId = jBody.getString("iotId")
                                    // The payload's field comes first, then the request's own
                                    // field, then an empty string, so productKey and deviceName
                                    // are never null.
                                    val productKey =
                                        jBody.getString("productKey") ?: it.productKey ?: ""
                                    val deviceName =
                                        jBody.getString("deviceName") ?: it.deviceName ?: ""
                                    // With no iotId in the payload, productKey and deviceName
                                    // alone identify the device, and the emit key uses whatever
                                    // iotId that SimpleDeviceInfo holds.
                                    val deviceInfo = if (iotId.isNullOrEmpty()) {
                                        SimpleDeviceInfo(productKey, deviceName)
                                    } else {
                                        SimpleDeviceInfo(iotId, productKey, deviceName)
                                    }
                                    val notificationType = SpecialNotificationType.DEVICE_STATUS
                                    // The message id is the signalling request id, and lensId
                                    // stays null for status events.
                                    val msg = SpecialNotificationMessage(
                                        id = it.id,
                                        type = notificationType,
                                        iotId = iotId,
                                        data = jBody,
                                        lensId = null
                                    )
                                    emitEvent(deviceInfo, notificationType, msg)
                                }
                            }
                        }
                    }
                })
            }
        }
    }
}
