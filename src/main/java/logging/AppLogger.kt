/*
 * Sends every accepted entry to logcat and to an in-memory buffer, and flush appends that buffer
 * to a per-day file. Entries pass the level filter in write and are formatted into the buffer
 * under its lock. flush runs when the buffer passes its limit or when a caller asks for it. The
 * folder comes from init or, failing that, from the running application found by reflection.
 */
package logging

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.dratanex.log.LogLevel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's logger: every entry goes to logcat and to a buffer that [flush] appends to a daily
 * file under the app's files/logs folder, which [getLogFiles] and [collectLogFiles] list for export.
 */
object AppLogger {
    /** Entries below this level are dropped. */
    @JvmField
    var level: LogLevel = LogLevel.VERBOSE

    /**
     * All access happens inside synchronized(buffer), which also guards lineTime, because
     * SimpleDateFormat is not thread-safe.
     */
    private val buffer = StringBuilder()
    private val lineTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    /**
     * Used only under its own lock, from flush and collectLogFiles.
     */
    private val fileDay = SimpleDateFormat("yyyyMMdd", Locale.US)
    /**
     * Counted in characters. Once the buffer passes 32768, the writing thread flushes while still
     * holding the buffer lock, which the reentrant lock allows.
     */
    private const val MAX_BUFFER = 32 * 1024

    @Volatile
    private var dir: File? = null

    /** Sets the folder the log files go to; without it the app's files/logs folder is used. */
    @JvmStatic
    fun init(context: Context) {
        dir = File(context.applicationContext.filesDir, "logs")
    }

    @SuppressLint("PrivateApi")
    private fun logDir(): File? {
        dir?.let { return it }
        val app = runCatching {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
        }.getOrNull() ?: return null
        return File(app.filesDir, "logs").also { dir = it }
    }

    private fun write(lvl: LogLevel, tag: String?, msg: String?, tr: Throwable? = null) {
        // Filtered entries reach neither logcat nor the file.
        if (lvl < level) return
        val t = tag ?: "App"
        val m = msg ?: "null"
        when (lvl) {
            LogLevel.VERBOSE -> Log.v(t, m, tr)
            LogLevel.DEBUG -> Log.d(t, m, tr)
            LogLevel.INFO -> Log.i(t, m, tr)
            LogLevel.WARN -> Log.w(t, m, tr)
            LogLevel.ERROR -> Log.e(t, m, tr)
        }
        synchronized(buffer) {
            // Line form: timestamp, first letter of the level name (WARN gives W), slash, tag,
            // colon, message. A throwable adds its stack trace on the following lines.
            buffer.append(lineTime.format(Date())).append(' ').append(lvl.name[0]).append('/').append(t)
                .append(": ").append(m).append('\n')
            if (tr != null) buffer.append(Log.getStackTraceString(tr)).append('\n')
            if (buffer.length > MAX_BUFFER) flush()
        }
    }

    @JvmStatic @JvmOverloads fun v(tag: String?, msg: String?, tr: Throwable? = null) = write(LogLevel.VERBOSE, tag, msg, tr)
    @JvmStatic @JvmOverloads fun d(tag: String?, msg: String?, tr: Throwable? = null) = write(LogLevel.DEBUG, tag, msg, tr)
    @JvmStatic @JvmOverloads fun i(tag: String?, msg: String?, tr: Throwable? = null) = write(LogLevel.INFO, tag, msg, tr)
    @JvmStatic @JvmOverloads fun w(tag: String?, msg: String?, tr: Throwable? = null) = write(LogLevel.WARN, tag, msg, tr)
    @JvmStatic @JvmOverloads fun e(tag: String?, msg: String?, tr: Throwable? = null) = write(LogLevel.ERROR, tag, msg, tr)
    @JvmStatic @JvmOverloads fun debug(tag: String?, msg: String?, throwable: Throwable? = null) = d(tag, msg, throwable)
    @JvmStatic @JvmOverloads fun info(tag: String?, msg: String?, throwable: Throwable? = null) = i(tag, msg, throwable)
    @JvmStatic @JvmOverloads fun warn(tag: String?, msg: String?, throwable: Throwable? = null) = w(tag, msg, throwable)
    @JvmStatic @JvmOverloads fun error(tag: String?, msg: String?, throwable: Throwable? = null) = e(tag, msg, throwable)
    @JvmStatic @JvmOverloads fun log(tag: String?, msg: String?, throwable: Throwable? = null) = d(tag, msg, throwable)
    @JvmStatic @JvmOverloads fun logD(tag: String?, msg: String?, throwable: Throwable? = null) = d(tag, msg, throwable)
    @JvmStatic @JvmOverloads fun logI(tag: String?, msg: String?, throwable: Throwable? = null) = i(tag, msg, throwable)
    @JvmStatic @JvmOverloads fun logV(tag: String?, msg: String?, throwable: Throwable? = null) = v(tag, msg, throwable)
    @JvmStatic @JvmOverloads fun logE(tag: String?, msg: String?, throwable: Throwable? = null) = e(tag, msg, throwable)
    @JvmStatic @JvmOverloads fun logInfo(tag: String?, msg: String?, throwable: Throwable? = null) = i(tag, msg, throwable)
    @JvmStatic fun logWithThrowable(tag: String?, msg: String?, throwable: Throwable?) = e(tag, msg, throwable)

    /** Outlined form: [prefix] and [detail] joined, logged under [tag]. */
    @JvmStatic fun ble(prefix: String?, detail: String?, tag: String?) = d(tag, prefix + detail)
    /**
     * Kotlin string concatenation turns a null prefix into the text null, so ble(null, "x", tag)
     * logs nullx.
     */
    @JvmStatic fun logInt(value: Int, prefix: String?, tag: String?) = d(tag, prefix + value)

    /** Outlined error form: [prefix] and [detail] joined, logged as an error. */
    @JvmStatic fun logError(prefix: String?, detail: String?, tr: Throwable?) = e("App", prefix + detail, tr)

    /** Appends the buffered entries to today's file. */
    @JvmStatic
    fun flush() {
        // Takes and clears the text in one locked step. When called from outside write, the file
        // is written after the lock is released, so other threads keep logging.
        val text = synchronized(buffer) { buffer.toString().also { buffer.setLength(0) } }
        if (text.isEmpty()) return
        val folder = logDir() ?: return
        // File errors are swallowed, and the text already taken is lost.
        runCatching {
            folder.mkdirs()
            // The day comes from flush time, not entry time, so entries buffered before midnight
            // go into the next day's file.
            File(folder, "app_${synchronized(fileDay) { fileDay.format(Date()) }}.log").appendText(text)
        }
    }

    /** Every log file, oldest first. */
    @JvmStatic
    fun getLogFiles(): List<File> =
        logDir()?.listFiles { f -> f.isFile && f.name.endsWith(".log") }?.sortedBy { it.name } ?: emptyList()

    /** The log files written between [startTime] and [endTime] (epoch milliseconds). */
    @JvmStatic
    fun collectLogFiles(startTime: Long, endTime: Long): List<File> {
        // Flushes first so entries still in the buffer are on disk before the files are chosen.
        flush()
        // Keeps files last modified inside the inclusive range, plus the file named for endTime's
        // day even if it was modified later.
        val day = synchronized(fileDay) { fileDay.format(Date(endTime)) }
        return getLogFiles().filter { it.lastModified() in startTime..endTime || it.name.contains(day) }
    }
}
