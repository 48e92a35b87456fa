/*
 * Wraps an IoTSDKInitResultCallback and chooses the delivery thread once, when the wrapper is
 * built. If it was built on the main thread, onSuccess and onFailure are handed to
 * ThreadManager.runOnUiThread. Otherwise they call the wrapped callback directly, on whatever
 * thread reports the result.
 */
package com.ixleto.iot.appsdk.libsdkcfg

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

class MainThreadCallback(private val callback: IoTSDKInitResultCallback) : IoTSDKInitResultCallback {
    /**
     * This is read only at construction, so it reflects the thread that created the wrapper, not
     * the thread that later reports the result.
     */
    private val callerOnMainThread = ThreadManager.isMainThread()

    override fun onSuccess() {
        if (callerOnMainThread) {
            ThreadManager.runOnUiThread(Runnable {
                dispatchSuccess(
                    callback
                )
            })
        } else {
            callback.onSuccess()
        }
    }

    override fun onFailure(exception: IoTSDKError) {
        if (callerOnMainThread) {
            ThreadManager.runOnUiThread(Runnable {
                dispatchFailure(
                    callback,
                    exception
                )
            })
        } else {
            callback.onFailure(exception)
        }
    }

    companion object {
        private fun dispatchSuccess(callback: IoTSDKInitResultCallback) {
            callback.onSuccess()
        }

        private fun dispatchFailure(callback: IoTSDKInitResultCallback, e: IoTSDKError) {
            callback.onFailure(e)
        }
    }
}
