package perf

import android.util.Log

/** Flow log of the RN host ("DratanexRnFlow"): one line per step, prefixed with its stage. */
object RnPerfLogger {
    private const val TAG = "DratanexRnFlow"

    @JvmStatic
    fun info(stage: String, message: String) {
        Log.i(TAG, "[$stage] $message")
    }

    @JvmStatic
    fun warn(stage: String, message: String) {
        Log.w(TAG, "[$stage] $message")
    }

    @JvmStatic
    fun debug(stage: String, message: String) {
        Log.d(TAG, "[$stage] $message")
    }

    @JvmStatic
    fun event(stage: String, message: String) {
        Log.d(TAG, "[$stage] $message")
    }
}
