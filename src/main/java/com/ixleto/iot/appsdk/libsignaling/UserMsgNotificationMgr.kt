/*
 * Turns user-channel signaling commands into typed user notifications and hands them to
 * subscribers. Subscribers register callbacks per UserNotificationType on one shared emitter keyed
 * by the type's name. startObserve hooks the logout and transfer-notify commands on
 * SignalingUserChannel. Each handler re-parses the request params as JSON, drops events whose
 * params parse to null, and otherwise emits a UserNotificationMessage.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingUserChannel

/**
 * 用户消息通知管理类
 *
 */
object UserMsgNotificationMgr {

    private val TAG: String = "UserMsgNotificationMgr"

    // 通信管理器，对订阅事件进行统一的回调分发
    private val eventEmitter:EventEmitter = EventEmitter(EventEmitter.EmitInThreadModeEnum.OriginThread)

    // 通知订阅
    @JvmStatic
    fun subscribe(notificationType: UserNotificationType, callback: UserMessageNotificationCallback) {
        // Checking first keeps the same callback from being added twice under one type.
        if (!eventEmitter.has(notificationType.name, callback)) {
            eventEmitter.on(notificationType.name, callback)
        }
    }

    // 取消指定类型的订阅
    @JvmStatic
    fun unsubscribe(notificationType: UserNotificationType) {
        // Drops every callback under this type, while the two-argument overload removes just one.
        eventEmitter.off(notificationType.name)
    }

    // 取消所有订阅
    @JvmStatic
    fun unsubscribeAll() {
        eventEmitter.off()
    }

    // 是否包含订阅
    fun contain(notificationType: UserNotificationType): Boolean {
        return eventEmitter.has(notificationType.name)
    }

    // 取消指定类型下指定回调的订阅
    @JvmStatic
    fun unsubscribe(notificationType: UserNotificationType, callback: UserMessageNotificationCallback) {
        eventEmitter.off(notificationType.name, callback)
    }

    /**
     * 触发订阅事件
     * @param type 订阅事件类型
     * @param message 事件数据
     */
    fun emitEvent(type: UserNotificationType, message: UserNotificationMessage) {
        eventEmitter.emit(type.name, message)
    }

    /**
     * 启动监听
     */
    fun startObserve() {
        val cmd = SignalingCmdDef.CLIENT_ACCOUNT_LOGOUT
        val type: UserNotificationType = UserNotificationType.USER_LOGOUT
        // Registration is skipped if any handler already exists for this method, so repeated
        // startObserve calls add no duplicates.
        if (!SignalingUserChannel.has(cmd.method)) {
            SignalingUserChannel.on(cmd.method) {
                val deviceParams = it[0] as SignallingDeviceReqParams
                // Round-tripping through a JSON string turns params of any shape into a JSON
                // object, and a null result stops the handler before it emits.
                val params = JsonUtils.parseJson(JsonUtils.toJsonString(deviceParams.params))
                IoTLogger.d(TAG, "observeUserLogout " + cmd + " " + params)
                if (params == null) return@on
                // Logout carries no payload, so the parsed params only decide whether the event is
                // emitted.
                val message = UserNotificationMessage(deviceParams.id, type, null)
                emitEvent(type, message)
            }
        }
        val notifyCmd = SignalingCmdDef.CLIENT_TRANSFER_NOTIFY
        val notifyType = UserNotificationType.TRANSFER_NOTIFY
        if (!SignalingUserChannel.has(notifyCmd.method)) {
            SignalingUserChannel.on(notifyCmd.method) {
                val deviceParams = it[0] as SignallingDeviceReqParams
                val params = JsonUtils.parseJson(JsonUtils.toJsonString(deviceParams.params))
                IoTLogger.d(TAG, "observeUserTransferNotify " + notifyCmd + " " + params)
                if (params == null) return@on
                // Unlike logout, the parsed JSON becomes the message data.
                val message = UserNotificationMessage(deviceParams.id, notifyType, params)
                emitEvent(notifyType, message)
            }
        }
    }
}
