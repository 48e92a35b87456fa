/*
 * Opens the click-hook demo activity and counts the log lines left by taps on three of its
 * buttons. Two fast taps on a View listener log once. A Compose button tap logs once. A TextView
 * tap logs once after the window has passed. The private helpers only forward to DemoUi, and
 * waitWindow sleeps past WINDOW so an earlier tap cannot drop the next one.
 */
package com.dratanex.iot.connect.ui.demo

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The click-hook bench, started by an explicit intent as the manifest declares it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OnClickDemoActivityTest {

    private fun settle() = DemoUi.settle()

    private fun semantics(activity: Activity) = DemoUi.semantics(activity)

    private fun logLines(activity: Activity, tag: String) = DemoUi.logCount(activity, tag)

    /**
     * Finds the first TextView in the window whose text equals the label exactly; first throws
     * NoSuchElementException when none matches.
     */
    private fun button(activity: Activity, label: String) =
        DemoUi.views(activity.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == label }

    /**
     * Sleeps wall-clock time, WINDOW plus 20 ms, so 820 ms, before the next tap.
     */
    private fun waitWindow() { Thread.sleep(WINDOW + 20); }

    @Test
    fun singleClickGuardAndEachVariantLogged() {
        val intent = Intent(RuntimeEnvironment.getApplication(), OnClickDemoActivity::class.java)
        val activity = Robolectric.buildActivity(OnClickDemoActivity::class.java, intent).setup().get()
        settle()
        // A full window passes before the first tap of the test.
        waitWindow()

        val lambda = button(activity, "1. btn.setOnClickListener(lambda)")
        lambda.performClick()
        // 5 ms is well inside the 800 ms window, so the second tap is the one expected to be
        // dropped.
        Thread.sleep(5)
        lambda.performClick()
        settle()
        assertEquals("second tap inside MatchOnClick's window is dropped", 1, logLines(activity, "[1-Lambda] clicked"))

        // The Compose button is not a View.OnClickListener, so no window applies to it.
        DemoUi.clickCompose(activity, "14. Compose Button")
        assertEquals(1, logLines(activity, "[14-ComposeButton] clicked"))

        // Another full window, so the earlier taps cannot drop the TextView tap.
        waitWindow()
        button(activity, "7. TextView.setOnClickListener").performClick()
        settle()
        assertEquals(1, logLines(activity, "[7-TextView] clicked"))
    }

    private companion object {
        /**
         * Every wait in this class is this plus 20 ms.
         */
        const val WINDOW = 800L
    }
}
