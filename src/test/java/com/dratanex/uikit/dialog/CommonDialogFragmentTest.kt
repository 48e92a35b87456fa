/*
 * Checks CommonDialogFragment the way a terms prompt uses it: linked body text plus Agree and
 * Disagree buttons, not cancelable. showTerms creates the dialog, shows it with slot callbacks
 * that append to a result list, and settles the main looper. The test then taps every link span
 * and a button. The same lists serve two dialogs in a row, so the results accumulate.
 */
package com.dratanex.uikit.dialog

import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.fragment.app.FragmentActivity
import linktext.buildLinkedText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper
import richtext.DialogTextItem

/** CommonDialogFragment as SplashActivity shows it: linked terms text, confirm and cancel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CommonDialogFragmentTest {

    /**
     * Runs pending main-looper tasks so that showing and dismissing have finished before anything
     * is asserted.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each DialogTextItem's click lambda appends a tag, so the link taps can be checked in order.
     */
    private fun showTerms(activity: FragmentActivity, result: MutableList<String>, linkTaps: MutableList<String>) =
        CommonDialogFragment.create(
            title = "Terms",
            content = buildLinkedText(
                "Read the Terms of Service and the Privacy Policy.",
                listOf(
                    DialogTextItem("Terms of Service", 0xFF112233.toInt()) { linkTaps += "terms" },
                    DialogTextItem("Privacy Policy", 0xFF112233.toInt()) { linkTaps += "privacy" },
                )
            ),
            primaryText = "Agree",
            secondaryText = "Disagree",
            cancelable = false,
        ).also {
            // The trailing lambda sets the slot's onConfirm and onCancel, which record which
            // button closed the dialog.
            it.show(activity.supportFragmentManager) {
                onConfirm = { result += "confirm" }
                onCancel = { result += "cancel" }
            }
            settle()
        }

    @Test
    fun confirmAndCancelReachTheirCallbacksAndLinksAreTappable() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val result = mutableListOf<String>()
        val taps = mutableListOf<String>()

        val first = showTerms(activity, result, taps)
        assertTrue(first.dialog!!.isShowing)
        val body = first.contentBinding!!.textView
        // LinkMovementMethod is what routes touches to the spans; the test then calls each span's
        // onClick directly.
        assertTrue(body.movementMethod is LinkMovementMethod)
        val text = body.text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java).forEach { it.onClick(body) }
        assertEquals(listOf("terms", "privacy"), taps)
        assertEquals(View.VISIBLE, first.binding.negativeButton.visibility)
        first.binding.positiveButton.performClick()
        settle()
        assertEquals(listOf("confirm"), result)
        // Pressing confirm also removes the fragment.
        assertTrue(!first.isAdded)

        // Reusing the result list makes the expected list read confirm, then cancel.
        val second = showTerms(activity, result, taps)
        second.binding.negativeButton.performClick()
        settle()
        assertEquals(listOf("confirm", "cancel"), result)
    }
}
