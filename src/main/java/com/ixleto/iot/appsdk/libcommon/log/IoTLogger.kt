/*
 * Static logging front end: v, d, i, w and e each map to a level byte and pass through log, which
 * puts tagPrefix in front of the tag. When an external logger is set, every message goes to it
 * without any level check and logcat is skipped. Only when logger is null does level filter
 * messages before they reach android.util.Log.
 */
package com.ixleto.iot.appsdk.libcommon.log

import android.util.Log

/**
 * @classname IoTLogger
 */
object IoTLogger {

    const val LOG_LEVEL_VERBOSE = 0.toByte()
    const val LOG_LEVEL_DEBUG = 1.toByte()
    const val LOG_LEVEL_INFO = 2.toByte()
    const val LOG_LEVEL_WARN = 3.toByte()
    const val LOG_LEVEL_ERROR = 4.toByte()
    /**
     * NONE is higher than every other level, so setting level to it silences all logcat output.
     */
    const val LOG_LEVEL_NONE = 127.toByte()

    @JvmStatic
    var logger: ILogger? = null

    @JvmStatic
    var tagPrefix = "[RTCX]"

    @JvmStatic
    var level = LOG_LEVEL_INFO

    private fun log(lv: Byte, tag: String, msg: String, throwable: Throwable?) {
        // With the default prefix, the tag "Net" becomes "[RTCX]Net".
        val printTag = "$tagPrefix$tag"

        // 调用外部 logger
        logger?.let {
            when (lv) {
                LOG_LEVEL_VERBOSE -> it.verbose(printTag, msg, throwable)
                LOG_LEVEL_DEBUG -> it.debug(printTag, msg, throwable)
                LOG_LEVEL_INFO -> it.info(printTag, msg, throwable)
                LOG_LEVEL_WARN -> it.warn(printTag, msg, throwable)
                LOG_LEVEL_ERROR -> it.error(printTag, msg, throwable)
            }
        }

        if (logger == null && level <= lv) {
            // 输出日志 logcat
            when (lv) {
                LOG_LEVEL_VERBOSE -> Log.v(printTag, msg, throwable)
                LOG_LEVEL_DEBUG -> Log.d(printTag, msg, throwable)
                LOG_LEVEL_INFO -> Log.i(printTag, msg, throwable)
                LOG_LEVEL_WARN -> Log.w(printTag, msg, throwable)
                LOG_LEVEL_ERROR -> Log.e(printTag, msg, throwable)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun v(tag: String, msg: String, throwable: Throwable? = null) {
        log(LOG_LEVEL_VERBOSE, tag, msg, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun d(tag: String, msg: String, throwable: Throwable? = null) {
        log(LOG_LEVEL_DEBUG, tag, msg, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun i(tag: String, msg: String, throwable: Throwable? = null) {
        log(LOG_LEVEL_INFO, tag, msg, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, msg: String, throwable: Throwable? = null) {
        log(LOG_LEVEL_WARN, tag, msg, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String, throwable: Throwable? = null) {
        log(LOG_LEVEL_ERROR, tag, msg, throwable)
    }

}
