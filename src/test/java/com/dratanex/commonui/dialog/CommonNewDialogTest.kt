/*
 * Shows CommonNewDialog twice in a bare FragmentActivity and collects its showFlow into states. It
 * then checks which DialogState the positive button and the negative button each emit. The main
 * looper is idled after each show and click so fragment transactions and emissions are delivered
 * before the asserts run.
 */
package com.dratanex.commonui.dialog

import android.os.Looper
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dratanex.uikit.dialog.DialogState
import databinding.DialogCommonNewBinding
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** CommonNewDialog reports the positive button as a confirm (Idle) and the negative as Empty. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CommonNewDialogTest {

    @Test
    fun buttonsReportTheirChoice() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val states = mutableListOf<DialogState<*>>()
        // The arguments bundle carries the title, content and button texts. Collection starts in
        // the activity's lifecycleScope, and the idle() call commits the dialog and binds its view
        // before show() returns.
        fun show(): CommonNewDialog<Any> = CommonNewDialog<Any>().apply {
            arguments = bundleOf("title" to "Switch", "content" to "Use the test server?", "positive" to "Yes", "negative" to "No")
            val dialog = this
            activity.lifecycleScope.launch { dialog.showFlow(activity.supportFragmentManager, "env").collect { states += it } }
            shadowOf(Looper.getMainLooper()).idle()
        }

        val first = show()
        // binding is cast to DialogCommonNewBinding so the test can reach the content text and
        // both buttons.
        val b = first.binding as DialogCommonNewBinding
        assertEquals("Use the test server?", b.tvContent.text.toString())
        b.btnPositive.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive click must emit the special state first.
        assertTrue(states.first().isSpecialState())

        // Cleared so the next check sees the second dialog's first emission, not the leftover one
        // from the first dialog.
        states.clear()
        ((show()).binding as DialogCommonNewBinding).btnNegative.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(states.first() is DialogState.EmptyState<*>)
    }
}
