/*
 * Opens the upgrade demo screen on a plain Application, so the manifest's startup is not involved,
 * and clicks six scene buttons by their label prefix through DemoUi. For each scene it finds the
 * one AppUpgradeDialog in the fragment tree and checks whether it is forced against the visibility
 * of cancel and close. It then closes the dialog with the close icon or dismiss, so the next scene
 * finds only its own dialog, and finally counts the lines the demo writes to its on-screen log.
 */
package com.dratanex.iot.connect.ui.demo

import android.content.Intent
import android.view.View
import com.dratanex.iot.connect.ui.dialog.AppUpgradeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Each scene button shows AppUpgradeDialog with its layout: forced scenes hide cancel and close. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppUpgradeDemoActivityTest {

    @Test
    fun eachSceneShowsItsUpgradeLayout() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AppUpgradeDemoActivity::class.java)
        val activity = Robolectric.buildActivity(AppUpgradeDemoActivity::class.java, intent).setup().get()
        DemoUi.settle()

        // Label prefix paired with whether that scene forces the upgrade: four optional scenes and
        // two forced ones.
        val scenes = listOf("场景1" to false, "场景3" to false, "场景5" to false, "场景7" to false, "场景4" to true, "场景8" to true)
        for ((scene, forced) in scenes) {
            DemoUi.clickCompose(activity, scene)
            val dialog = activity.supportFragmentManager.fragments
                .flatMap { listOf(it) + it.childFragmentManager.fragments }
                .filterIsInstance<AppUpgradeDialog>().single()
            assertTrue("$scene shows the dialog", dialog.dialog!!.isShowing)
            assertEquals(forced, dialog.isForceUpdate)
            assertEquals(if (forced) View.GONE else View.VISIBLE, dialog.binding.btnCancel.visibility)
            // A forced dialog removes cancel from the layout (GONE) but only hides close
            // (INVISIBLE).
            assertEquals(if (forced) View.INVISIBLE else View.VISIBLE, dialog.binding.ivClose.visibility)
            assertTrue(dialog.binding.tvVersion.text.startsWith("New version: "))
            if (forced) dialog.dismiss() else dialog.binding.ivClose.performClick()
            DemoUi.settle()
        }
        // Closing reports the close state, dismissing reports the end; both reach the log.
        val log = DemoUi.semantics(activity).flatMap { DemoUi.texts(it) }.joinToString("\n")
        // The four optional scenes close through the icon and all six end, hence at least four
        // close lines and at least six end lines; >= lets a scene log more than once.
        assertTrue(log, DemoUi.logCount(activity, "收到: Cancel") >= 4)
        assertTrue(DemoUi.logCount(activity, "收到: Dismiss") >= 6)
    }
}
