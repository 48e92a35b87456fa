/*
 * Drives five product-test dialogs in one Robolectric test, each shown on the same themed
 * AppCompat host. show() idles the main looper so the fragment transaction has run and the
 * dialog's views exist before they are read. tap() clicks a view by id and idles again, so every
 * assertion sees the click's effects. The test fills in the current time, picks a clock, refuses
 * an out-of-range wallpaper id and an empty value, and checks that each dialog closes on confirm
 * only when its input is accepted.
 */
package com.dratanex.iot.connect.producttest

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.dratanex.iot.connect.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The product-test dialogs (time, screen saver, port control, switch, value input). */
@RunWith(RobolectricTestRunner::class)
class ProductTestDialogsTest {
    /**
     * One host activity serves every dialog; its theme is set after setup, before any dialog is
     * shown.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        .apply { setTheme(R.style.AppTheme) }

    private fun <T : DialogFragment> show(dialog: T): T {
        dialog.show(host.supportFragmentManager, null)
        // Without this idle the show transaction is still queued, and requireView() would throw.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    private fun DialogFragment.tap(id: Int) { requireView().requireViewById<TextView>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    /**
     * False both when the dialog has been dismissed and when the fragment has no dialog at all
     * (null).
     */
    private val DialogFragment.isShown get() = dialog?.isShowing == true

    @Test
    fun dialogsTakeInputAndCloseOnlyWhenValid() {
        val time = show(TimeSettingDialog())
        time.tap(R.id.btn_use_current_time)
        val month = time.requireView().requireViewById<EditText>(R.id.et_month).text.toString()
        // Calendar.MONTH is zero-based, so January (0) must appear in the field as "1".
        assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1).toString(), month)
        time.tap(R.id.btn_confirm)
        assertFalse(time.isShown)

        val saver = show(ScreenSaverSettingDialog())
        saver.tap(R.id.btn_clock_3)
        assertTrue(saver.requireView().requireViewById<TextView>(R.id.tv_selected_clock).text.endsWith("3"))
        saver.requireView().requireViewById<EditText>(R.id.et_wallpaper).setText("300")
        saver.tap(R.id.btn_confirm)
        assertTrue("an out-of-range wallpaper id keeps the dialog open", saver.isShown)
        // The same field is rewritten with an accepted id, and confirm now closes the dialog.
        saver.requireView().requireViewById<EditText>(R.id.et_wallpaper).setText("12")
        saver.tap(R.id.btn_confirm)
        assertFalse(saver.isShown)

        val ports = show(PortControlDialog())
        // Port control and switch selection close on their first button with nothing typed.
        ports.tap(R.id.btn_confirm)
        assertFalse(ports.isShown)
        val switch = show(SwitchSelectionDialog())
        switch.tap(R.id.btn_enable)
        assertFalse(switch.isShown)

        val value = show(ValueInputDialog())
        value.tap(R.id.btn_confirm)
        assertNotNull("an empty value is refused", value.requireView().requireViewById<EditText>(R.id.et_value_input).error)
        assertTrue(value.isShown)
    }
}
