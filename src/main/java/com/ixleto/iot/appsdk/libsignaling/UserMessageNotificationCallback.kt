/*
 * Base class for user-notification subscribers: it casts the first emitted argument to
 * UserNotificationMessage and passes it to onMessage.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

abstract class UserMessageNotificationCallback : EventEmitter.EventCallback {
    /**
     * Fixed when the callback is built. If built on the main thread, each message is posted to the
     * UI thread; otherwise onMessage runs on whatever thread emits.
     */
    private val onMainThread = ThreadManager.isMainThread()
    abstract fun onMessage(userNotificationMessage: UserNotificationMessage)
    override fun onEvent(vararg args: Any?) {
        if (!onMainThread) {
            onMessage(args[0] as UserNotificationMessage)
        } else {
            ThreadManager.runOnUiThread {
                onMessage(args[0] as UserNotificationMessage)
            }
        }
    }

}
