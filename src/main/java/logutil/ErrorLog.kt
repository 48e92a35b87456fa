package logutil

import androidx.compose.ui.graphics.Color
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

    @JvmStatic
    fun error(prefix: String, msg: String?, tag: String, tr: Throwable?) = logError(prefix, msg, tag, tr)

    @JvmStatic
    fun log(prefix: String, msg: String?, tag: String, tr: Throwable?) = logError(prefix, msg, tag, tr)

    @JvmStatic
    fun logWithPrefix(prefix: String, msg: String?, tag: String, tr: Throwable?) = logError(prefix, msg, tag, tr)

    @JvmStatic
    fun logWithTag(prefix: String, msg: String?, tag: String, tr: Throwable?) = logError(prefix, msg, tag, tr)

    /** A piece of a data class's toString: the colour's text, then the next field's label. */
    @JvmStatic
    fun appendColor(color: Long, label: String, builder: StringBuilder) {
        builder.append(Color(color.toULong()).toString())
        builder.append(label)
    }
}
