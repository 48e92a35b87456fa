package com.dratanex.iot.connect

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Surefire listener (pom.xml): the app's crash handler, which the startup provider installs and which
 * ends the process, ends with the test that installed it. The tests share one JVM, so an exception on a
 * thread that an earlier test left running is printed by the JVM's own handler instead of ending the run.
 */
class CrashHandlerReset : RunListener() {
    private var before: Thread.UncaughtExceptionHandler? = null

    override fun testStarted(description: Description) {
        before = Thread.getDefaultUncaughtExceptionHandler()
    }

    override fun testFinished(description: Description) {
        Thread.setDefaultUncaughtExceptionHandler(before)
    }
}
