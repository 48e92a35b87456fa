/*
 * Installs CrashRestartHandler as the process-wide default uncaught-exception handler. It runs on
 * the main thread after AppContextInitializer and RouterInitializer. The handler receives the
 * Application and an Intent that targets SplashActivity.
 */
package com.dratanex.iot.connect.startup

import android.app.Application
import android.content.Context
import android.content.Intent
import com.rousetime.android_startup.AndroidStartup
import com.dratanex.iot.connect.base.CrashRestartHandler
import com.dratanex.iot.connect.ui.SplashActivity

/**
 * 全局异常捕获与自动重启处理
 */
class CrashHandlerInitializer : AndroidStartup<Unit>() {
    override fun dependenciesByName(): List<String> = listOf(
        "com.dratanex.iot.connect.startup.AppContextInitializer",
        "com.dratanex.iot.connect.startup.RouterInitializer",
    )

    override fun callCreateOnMainThread(): Boolean = true

    override fun waitOnMainThread(): Boolean = true

    override fun create(context: Context) {
        setupCrashHandler(context)
    }

    /**
     * 设置全局异常捕获与重启
     */
    private fun setupCrashHandler(context: Context) {
        val app = context.applicationContext as Application
        val relaunchIntent = Intent(context.applicationContext, SplashActivity::class.java)

        // This replaces any default handler set earlier. It applies to threads that have no
        // handler of their own.
        Thread.setDefaultUncaughtExceptionHandler(
            CrashRestartHandler(app, relaunchIntent)
        )
    }
}
