/*
 * Drives two upgrade dialogs through the priority queue on the upgrade demo activity. The dialog
 * queued with priority 10 takes over from the one queued with priority 5, and the lower one comes
 * back once the higher one closes. Each dialog's flow is collected in the activity's
 * lifecycleScope, so collection stops when the activity is destroyed. DemoUi.settle runs after
 * each step so queued main-thread work finishes before the asserts.
 */
package com.dratanex.iot.connect.ui.demo

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.dratanex.iot.connect.ui.dialog.AppUpgradeDialog
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Dialogs queued through BaseDialogFragment.showFlowWithPriority and DialogPriorityManager, as the
 * priority demo queues them: the higher priority shows first, the other follows once it closes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DialogPriorityQueueTest {

    /**
     * The two dialogs differ only in versionName; the update content is empty and force update is
     * off.
     */
    private fun upgrade(version: String) = AppUpgradeDialog().apply {
        arguments = bundleOf("versionName" to version, "updateContent" to "", "isForceUpdate" to false)
    }

    /**
     * A dialog counts as showing only when the fragment is attached and its Dialog reports
     * showing, so an attached but hidden dialog counts as not showing.
     */
    private fun showing(d: AppUpgradeDialog) = d.isAdded && d.dialog?.isShowing == true

    @Test
    fun higherPriorityShowsFirstAndTheOtherFollows() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AppUpgradeDemoActivity::class.java)
        val activity = Robolectric.buildActivity(AppUpgradeDemoActivity::class.java, intent).setup().get()
        val fm = activity.supportFragmentManager
        val low = upgrade("5.0")
        val high = upgrade("10.0")
        val lowEvents = mutableListOf<Any?>()
        val highEvents = mutableListOf<Any?>()

        // The low one is queued first, then the high one arrives while it shows.
        activity.lifecycleScope.launch {
            // priorityOverride decides the ranking: 5 here against 10 for the high dialog below,
            // each under its own tag.
            low.showFlowWithPriority(fm, "app_upgrade", priorityOverride = 5).collect { lowEvents += it }
        }
        DemoUi.settle()
        assertTrue(showing(low))
        activity.lifecycleScope.launch {
            high.showFlowWithPriority(fm, "user_information", priorityOverride = 10).collect { highEvents += it }
        }
        DemoUi.settle()
        assertTrue("the higher priority takes over", showing(high))
        assertFalse(showing(low))

        // Closing the high dialog with its close button lets the queue show the low one again.
        high.binding.ivClose.performClick()
        DemoUi.settle()
        assertFalse(showing(high))
        assertTrue("the lower priority follows", showing(low))
        assertEquals("Empty then Error reach the high dialog's collector", 2, highEvents.size)

        // With the low dialog closed last, no dialog is left showing.
        low.binding.ivClose.performClick()
        DemoUi.settle()
        assertFalse(showing(low))
    }
}
