/*
 * Declares the transport contract for signaling: plain sends, sends whose reply is delivered to a
 * listener under an event key within a timeout, and a counter that numbers outgoing messages.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

interface IBaseProtocol {
    /**
     * 发送信令消息
     *
     * @param dstUserId 目的userId
     * @param data      数据
     */
    fun sendMessage(
        directionId: Int, cmdId: Int, sendSeq: Long,
        dstUserId: String, data: ByteArray, timeoutMs: Int
    )

    fun sendMessageCallback(
        compressAck: Int,
        directionId: Int,
        cmdId: Int,
        sendSeq: Long,
        dstUserId: String,
        data: ByteArray,
        timeoutMs: Int,
        eventKey: String,
        onResultListener: OnResultListener<SignallingRsp>
    )

    fun getNextSendSeq(): Long
}
