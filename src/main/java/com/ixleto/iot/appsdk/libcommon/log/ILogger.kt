/*
 * Sink that can be installed as IoTLogger.logger. Implementations supply only the five
 * throwable-taking methods, because the two-argument defaults forward to them with a null
 * throwable.
 */
package com.ixleto.iot.appsdk.libcommon.log

/**
 * @classname ILogger
 */
interface ILogger {

    fun verbose(tag: String, msg: String) = verbose(tag, msg, null)
    fun debug(tag: String, msg: String) = debug(tag, msg, null)
    fun info(tag: String, msg: String) = info(tag, msg, null)
    fun error(tag: String, msg: String) = error(tag, msg, null)
    fun warn(tag: String, msg: String) = warn(tag, msg, null)

    /**
     * IoTLogger always calls these forms and passes a tag that already carries its prefix.
     */
    fun verbose(tag: String, msg: String, throwable: Throwable?)
    fun debug(tag: String, msg: String, throwable: Throwable?)
    fun info(tag: String, msg: String, throwable: Throwable?)
    fun error(tag: String, msg: String, throwable: Throwable?)
    fun warn(tag: String, msg: String, throwable: Throwable?)

}
