/*
 * Handles uncaught exceptions by logging the crash, reporting it to Bugly, relaunching the app
 * with the given intent and ending the process. If any step throws an Exception, control passes to
 * the handler that was default when this object was built.
 */
package com.dratanex.iot.connect.base

import android.app.Application
import android.content.Intent
import android.os.Process
import android.util.Log
import com.tencent.bugly.crashreport.CrashReport
import logging.AppLogger
import kotlin.system.exitProcess

class CrashRestartHandler(
    val app: Application,
    val restartIntent: Intent,
) : Thread.UncaughtExceptionHandler {
    val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        try {
            AppLogger.run {
                logError(
                    "GlobalException App crashed",
                    ex.message,
                    null,
                )
                logError(
                    "GlobalException App crashed",
                    Log.getStackTraceString(ex),
                    null,
                )
                flush()
            }

            CrashReport.postCatchedException(ex, thread)

            // NEW_TASK is required to start an activity from an Application context, and
            // CLEAR_TASK with CLEAR_TOP drops the old task's activities.
            restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // The restarted activity can read from_crash to tell a crash relaunch apart from a
            // normal start.
            restartIntent.putExtra("from_crash", true)
            // 在 crash 后重启 Activity 前
            Thread.sleep(300)
            app.startActivity(restartIntent)

            Process.killProcess(Process.myPid())
            exitProcess(1)
        } catch (e: Exception) {
            // 如果重启失败，交给默认处理器
            defaultHandler?.uncaughtException(thread, ex)
        }
    }
}
