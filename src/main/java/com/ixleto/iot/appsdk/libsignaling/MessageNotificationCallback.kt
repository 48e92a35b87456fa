/*
 * Hands each NotificationMessage to onMessage, reposting it to the UI thread only when the
 * callback object was built on the main thread; otherwise it runs on the emitting thread.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

abstract class MessageNotificationCallback :
    EventEmitter.EventCallback {
    abstract fun onMessage(notificationMessage:NotificationMessage)

    private val onMainThread = ThreadManager.isMainThread()

    override fun onEvent(vararg args: Any?) {
        if(onMainThread) {
            ThreadManager.runOnUiThread {
                onMessage(args[0] as NotificationMessage)
            }
        }
        else {
            onMessage(args[0] as NotificationMessage)
        }
    }
}
