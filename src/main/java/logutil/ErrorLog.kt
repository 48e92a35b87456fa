package logutil

import logging.AppLogger

/**
 * Error lines of the app's log: the prefix and the message are joined and written through
 * AppLogger under the caller's tag.
 */
object ErrorLog {
    @JvmStatic
    fun logError(prefix: String, msg: String?, tag: String, tr: Throwable?) {
        AppLogger.e(tag, prefix + msg, tr)
    }
}
