/*
 * Prints each log entry to standard output as the level's initial, a slash, the tag and message,
 * then any stack trace.
 */
package app.log

import com.dratanex.log.LogLevel

class ConsoleLogger : LogWriter {
    override fun log(level: LogLevel, tag: String, message: String?, throwable: Throwable?) {
        // Only the first character is kept, so level names sharing an initial print the same
        // letter.
        val simpleLevel = level.name.first()
        println(
            buildString {
                append("$simpleLevel/$tag: $message")
                if (throwable != null) {
                    append("\n")
                    append(throwable.stackTraceToString())
                }
            }
        )
    }
}
