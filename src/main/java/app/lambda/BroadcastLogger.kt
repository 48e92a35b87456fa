/*
 * Logs warnings to the Android log, printing to stdout if that throws.
 */
package app.lambda

import android.util.Log

object BroadcastLogger {

    fun logWarning(message: String) {
        runCatching { Log.w(TAG, message) }.onFailure {
            println("W/$TAG: $message")
        }
    }

    private const val TAG = "UgBroadcastParser"
}
