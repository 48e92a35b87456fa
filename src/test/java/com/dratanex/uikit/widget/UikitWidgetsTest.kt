/*
 * Builds each widget directly in a plain Robolectric activity, feeding XML attributes through
 * Robolectric's attribute-set builder. The tests click child views found by id or binding and
 * check text, enabled state and listener calls. The terms test expects a row click to toggle the
 * agreement and the action listener to receive the current checked flag. The button test compares
 * the drawable that each background currently selects.
 */
package com.dratanex.uikit.widget

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dratanex.iot.connect.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The terms view and the state view return the user's choice; button states look different. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UikitWidgetsTest {
    /**
     * Only supplies the context; JUnit makes a new test instance, and so a new activity, for each
     * test method.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun termsViewActsOnlyOnceAgreedAndReportsTheChoice() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.termsText, "I agree to the terms")
            .addAttribute(R.attr.termsButtonText, "Sign in")
            .build()
        val terms = UTermsView(activity, attrs)
        val action = terms.requireViewById<Button>(R.id.action_button)
        val checks = mutableListOf<Boolean>()
        val actions = mutableListOf<Boolean>()
        terms.setOnTermsCheckedChangeListener { _, checked -> checks += checked }
        terms.setOnActionClickListener { _, checked -> actions += checked }

        assertEquals("Sign in", action.text.toString())
        assertEquals("I agree to the terms", terms.requireViewById<TextView>(R.id.terms_text).text.toString())
        assertFalse("disabled until agreed", action.isEnabled)

        // Clicking the row, not a checkbox, is expected to check the terms and fire the
        // checked-change listener once with true.
        terms.requireViewById<View>(R.id.terms_text_row).performClick()
        assertTrue(action.isEnabled)
        action.performClick()
        assertEquals(listOf(true), checks)
        assertEquals(listOf(true), actions)
    }

    @Test
    fun stateViewShowsItsStateAndReportsReload() {
        val state = UStateView(activity, null)
        var reloads = 0
        state.setOnReloadClickListener { reloads++ }
        // State type 2 is the one expected to show the server-error string.
        state.stateType = 2
        assertEquals(activity.getString(R.string.uikit_state_server_error),
            state.requireViewById<TextView>(R.id.message_view).text.toString())
        state.requireViewById<View>(R.id.reload_button).performClick()
        assertEquals(1, reloads)
    }

    @Test
    fun titleBarShowsItsTitleAndReportsBack() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.title, "Settings").build()
        val bar = UTitleBar(activity, attrs)
        var backs = 0
        bar.setOnBackClickListener { backs++ }
        assertEquals("Settings", bar.binding.tvTitle.text.toString())
        assertEquals(View.VISIBLE, bar.binding.tvTitle.visibility)
        bar.binding.llLeftSlot.performClick()
        assertEquals(1, backs)
    }

    @Test
    fun buttonKindsAndStatesAreDistinguishable() {
        val primary = UButton(activity, null)
        // applyStyleRes(3, 0) is expected to give a look distinct from the default button; the
        // assertion below compares their current drawables.
        val danger = UButton(activity, null).apply { applyStyleRes(3, 0) }
        assertNotEquals(primary.background.current, danger.background.current)
        val enabledBg = primary.background.current
        primary.isEnabled = false
        // Makes the background select the drawable for the new disabled state before current is
        // read.
        primary.refreshDrawableState()
        assertNotEquals("disabled looks different", enabledBg, primary.background.current)
    }
}
