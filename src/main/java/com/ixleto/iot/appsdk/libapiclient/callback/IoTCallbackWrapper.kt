/*
 * Wraps an optional IoTCallback and forwards each outcome on a thread chosen when the wrapper is
 * built. If it was built on the main thread, results are posted to the UI thread; otherwise they
 * run on whatever thread calls the wrapper. A null callback turns both methods into no-ops.
 */
package com.ixleto.iot.appsdk.libapiclient.callback

import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

/**
 * Delivers results on the UI thread when the wrapper was created on the main thread.
 */
class IoTCallbackWrapper(private val callback: IoTCallback?) : IoTCallback {

    /**
     * Read once at construction, so the thread that later calls onResponse or onFailure does not
     * change this choice.
     */
    private val mainThread = ThreadManager.isMainThread()

    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        callback?.let {
            if (mainThread) {
                ThreadManager.runOnUiThread { dispatchFailure(it, request, exception) }
            } else {
                dispatchFailure(it, request, exception)
            }
        }
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        callback?.let {
            if (mainThread) {
                ThreadManager.runOnUiThread {
                    dispatchResponse(it, request, response)
                }
            } else {
                dispatchResponse(it, request, response)
            }
        }
    }

    companion object {
        private fun dispatchResponse(it: IoTCallback, request: IoTRequest, response: IoTResponse) {
            it.onResponse(request, response)
        }

        private fun dispatchFailure(it: IoTCallback, request: IoTRequest?, e: IoTSDKError) {
            it.onFailure(request, e)
        }
    }
}
