package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import rtcx.im.sdk.Message

/**
 * Every listener is registered under the one event name "SignalingMsgMgr", so each listener
 * receives every message.
 */
object SignalingMsgMgr : EventEmitter() {
    /**
     * 添加新事件的监听
     * @param listener 监听
     */
    fun addMessageListener(listener: EventCallback) {
        on("SignalingMsgMgr", listener)
    }

    /**
     * 清空
     */
    fun clear(){
        off()
    }
    /**
     * 分发消息
     * @param deviceReqParams 设备请求参数
     * @param message 消息
     */
    fun notifyMessage(deviceReqParams: SignallingDeviceReqParams,message: Message) {
        // Listeners get two arguments in this order: the request params, then the message.
        emit("SignalingMsgMgr", deviceReqParams,message)
    }
    /**
     * 移除消息监听
     * @param listener 监听回调
     */
    fun removeMessageListener(listener: EventCallback) {
        // Pass the same listener instance that was given to addMessageListener.
        off("SignalingMsgMgr", listener)
    }
}
