package app.log

import com.dratanex.log.LogLevel

/** A log sink (ConsoleLogger): one message of a level and tag, with its throwable. */
interface LogWriter {
    fun log(level: LogLevel, tag: String, message: String?, throwable: Throwable?)
}
