/*
 * Wraps an optional IPanelEventCallback, choosing the notification thread from where the wrapper
 * was constructed.
 */
package com.ixleto.iot.appsdk.libthing.callback

import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

class PanelEventCallback(val callback: IPanelEventCallback?) : IPanelEventCallback{
    /**
     * Read only once, at construction. If true, each notification is posted through runOnUiThread;
     * if false, it runs on whichever thread calls onNotify.
     */
    val onMainThread = ThreadManager.isMainThread()
    override fun onNotify(iotId: String, eventType: SubscribeEventTypeEnum, data: Any?) {
        // With a null callback, notifications are silently dropped.
        callback?:return

        if (!onMainThread){
            callback.onNotify(iotId,eventType,data)
        }else{
            ThreadManager.runOnUiThread { invokeCallback(callback,iotId,eventType,data) }
        }
    }

    companion object {
        private fun invokeCallback(callback: IPanelEventCallback,iotId: String, eventType: SubscribeEventTypeEnum,data: Any?) {
            callback.onNotify(iotId,eventType, data)
        }
    }

}
