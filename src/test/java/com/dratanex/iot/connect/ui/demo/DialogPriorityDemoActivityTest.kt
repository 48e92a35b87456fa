/*
 * Opens the priority demo on a plain Application, clicks a scene by its label prefix and uses
 * shown() to see which dialog fragments are added and showing. The scene queues the upgrade before
 * the terms dialog, yet only the higher-priority terms dialog is visible at first. Confirming it
 * lets the upgrade show next and writes one confirm line to the demo log.
 */
package com.dratanex.iot.connect.ui.demo

import android.content.Intent
import com.dratanex.iot.connect.ui.dialog.AppUpgradeDialog
import com.dratanex.uikit.dialog.CommonDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The priority demo's dialogs queue: the terms dialog (10) shows first, the upgrade (5) after it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DialogPriorityDemoActivityTest {

    @Test
    fun termsDialogShowsFirstAndUpgradeFollowsItsConfirm() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DialogPriorityDemoActivity::class.java)
        val activity = Robolectric.buildActivity(DialogPriorityDemoActivity::class.java, intent).setup().get()
        DemoUi.settle()
        fun shown() = activity.supportFragmentManager.fragments
            .flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filter { it.isAdded && (it as? androidx.fragment.app.DialogFragment)?.dialog?.isShowing == true }

        // Scene 5 queues the upgrade first, then the terms dialog.
        DemoUi.clickCompose(activity, "场景5")
        // single() fails if the upgrade is shown alongside the terms dialog.
        val terms = shown().single()
        assertTrue(terms is CommonDialogFragment)
        val sheet = (terms as CommonDialogFragment).binding
        assertEquals("温馨提示", sheet.titleText.text.toString())

        sheet.positiveButton.performClick()
        DemoUi.settle()
        assertTrue("the upgrade follows", shown().single() is AppUpgradeDialog)
        // Exactly one confirm line, so the click was reported once.
        assertEquals(1, DemoUi.logCount(activity, "[用户协议] 收到: Confirm"))
    }
}
