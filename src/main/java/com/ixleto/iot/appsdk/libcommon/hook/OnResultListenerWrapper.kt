/*
 * Wraps an optional listener and routes callbacks to the UI thread when the wrapper was built on
 * the main thread. Otherwise the callbacks run on whatever thread invokes them. A null listener
 * turns both calls into no-ops.
 */
package com.ixleto.iot.appsdk.libcommon.hook

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

class OnResultListenerWrapper<T>(listener: OnResultListener<T>?) : OnResultListener<T> {
    private val mainThread: Boolean

    private val listener: OnResultListener<T>?

    init {
        this.listener = listener
        // Read only once, at construction, so the wrapper must be created on the caller's own
        // thread.
        mainThread = ThreadManager.isMainThread()
    }

    override fun onResult(result: T?) {
        if (listener != null) {
            if (mainThread) {
                ThreadManager.runOnUiThread { listener.onResult(result) }
            } else {
                listener.onResult(result)
            }
        }
    }

    override fun onError(error: IoTSDKError) {
        if (listener != null) {
            if (mainThread) {
                ThreadManager.runOnUiThread { listener.onError(error) }
            } else {
                listener.onError(error)
            }
        }
    }
}
