/*
 * Handles the reply to one pending send. The owner first processes the response for the command
 * id, then the caller's listener receives it, and last the pending entry under the event key is
 * removed.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

class SendMessageCallbackListener(
    private val cmdId: Int,
    private val callback: OnResultListener<SignallingRsp>,
    private val owner: AbstractSignalingProtocol,
    private val eventKey: String
) : EventEmitter.EventCallback {
    override fun onEvent(vararg args: Any?) {
        val rsp = args[0] as SignallingRsp
        owner.handleResponse(cmdId, rsp)
        callback.onResult(rsp)
        owner.pendingCallbacks.remove(eventKey)
    }
}
