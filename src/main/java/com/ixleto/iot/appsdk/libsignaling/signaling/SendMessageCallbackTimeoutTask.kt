/*
 * Runs when no reply arrives in time. It removes the pending entry for the event key, then reports
 * SIGNALING_RSP_TIMEOUT to the listener.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

class SendMessageCallbackTimeoutTask(
    private val timeoutMs: Int,
    private val callback: OnResultListener<SignallingRsp>,
    private val owner: AbstractSignalingProtocol,
    private val eventKey: String
) : EventEmitter.EventTimeoutTask {
    override fun runTask() {
        owner.pendingCallbacks.remove(eventKey)
        callback.onError(IoTSDKError(ErrorCode.SIGNALING_RSP_TIMEOUT))
    }

    /**
     * The millisecond timeout given as an Int at construction is returned here as a Long.
     */
    override val timeout: Long
        get() = this.timeoutMs.toLong()
}
