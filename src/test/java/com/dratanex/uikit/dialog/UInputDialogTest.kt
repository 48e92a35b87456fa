/*
 * Drives an input dialog inside a Robolectric activity. The dialog is created through its factory
 * with a 2..5 length range and shown with a slot whose confirm callback counts confirmations. The
 * test then types a text that is too short, followed by a padded text that fits. Each step settles
 * the main looper, so view updates and dismissal have run before the assertions read state.
 */
package com.dratanex.uikit.dialog

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UStateInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The input dialog returns its text only when the length fits; otherwise it stays open. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UInputDialogTest {

    @Test
    fun confirmsOnlyATextOfAllowedLength() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Runs the main-looper tasks queued within 300 ms of the fake clock. The dialog's show,
        // text change and click handling are checked only after this call.
        fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val dialog = UInputDialog.Factory2.create(
            title = "Rename", text = "", errorText = "2 to 5 characters", lengthRange = 2..5,
            showKeyboard = false, message = "Save",
        )
        var confirmed = 0
        dialog.showInternal(activity.supportFragmentManager, "rename", null,
            DialogSlotBase<Any>().apply { onConfirm = { confirmed++ } })
        settle()
        val input = dialog.binding.bodyContainer.requireViewById<UStateInputView>(R.id.state_input)
        val save = dialog.binding.positiveButton
        assertEquals("Save", save.text.toString())
        assertFalse("nothing typed yet", save.isEnabled)

        input.setText("a")
        settle()
        save.performClick()
        settle()
        // Input state 1 is expected here, the state shown when the text is under the 2-character
        // minimum.
        assertEquals("too short: error state, still open", 1, input.getInputState())
        assertTrue(dialog.isAdded)
        assertEquals(0, confirmed)

        // The assertion below expects inputText to be trimmed, so " abc " counts as three
        // characters, inside 2..5, and Save confirms and dismisses.
        input.setText(" abc ")
        settle()
        assertEquals("abc", dialog.inputText)
        save.performClick()
        settle()
        assertEquals(1, confirmed)
        assertFalse(dialog.isAdded)
    }
}
