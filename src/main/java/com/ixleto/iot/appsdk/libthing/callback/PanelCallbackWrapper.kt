/*
 * Wraps an optional IPanelCallback, choosing its delivery thread from where the wrapper was built.
 */
package com.ixleto.iot.appsdk.libthing.callback

import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

internal class PanelCallbackWrapper(val callback: IPanelCallback?) : IPanelCallback {
    /**
     * Captured once at construction. If built on the main thread, completions are posted through
     * runOnUiThread; otherwise they run directly on the calling thread.
     */
    val onMainThread = ThreadManager.isMainThread()
    override fun onComplete(bSuc: Boolean, any: Any?) {
        // A null callback makes every completion a no-op.
        callback?:return
        if (!onMainThread) {
            callback?.onComplete(bSuc,any)
        }else {
            ThreadManager.runOnUiThread { invokeCallback(callback, bSuc,any) }
        }
    }

    companion object {
        private fun invokeCallback(callback: IPanelCallback,bSuc: Boolean, any: Any?) {
            callback.onComplete(bSuc, any)
        }
    }
}
