package com.ixleto.iot.appsdk.libapiclient.callback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

/**
 * Delivers the token invalid event on the UI thread when the wrapper was created on the main thread.
 */
class IoTTokenInvalidCallbackWrapper(private val callback: IoTTokenInvalidCallback) :
    IoTTokenInvalidCallback {
    /**
     * Recorded at construction, and decides the delivery thread for every later event.
     */
    private val mainThread = ThreadManager.isMainThread()
    override fun onTokenInvalid(error: IoTSDKError?) {
        // Otherwise the callback runs on whichever thread reports the invalid token.
        if (mainThread) ThreadManager.runOnUiThread { dispatchTokenInvalid(callback, error) } else dispatchTokenInvalid(
            callback,
            error
        )
    }

    companion object {
        private fun dispatchTokenInvalid(it: IoTTokenInvalidCallback, e: IoTSDKError?) {
            it.onTokenInvalid(e)
        }
    }
}
