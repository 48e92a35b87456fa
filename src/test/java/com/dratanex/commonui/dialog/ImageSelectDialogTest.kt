/*
 * Shows ImageSelectDialog from an AppCompatActivity with a MaterialComponents theme and records
 * which option action runs. Tapping the second option runs only its action and dismisses the
 * sheet, while the close icon dismisses without running any action. A second test recreates the
 * activity and expects no sheet under the "pick" tag afterwards.
 */
package com.dratanex.commonui.dialog

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dratanex.iot.connect.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The two-option sheet runs the tapped option's action and closes; close runs none. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ImageSelectDialogTest {

    @Test
    fun tappedOptionRunsItsActionAndCloses() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup() so it is in place when the activity is created and the
        // Material sheet inflates.
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        val chosen = mutableListOf<String>()
        // Both actions are attached before show(). The idle() call then commits the fragment, so
        // the view and dialog exist when show() returns.
        fun show() = ImageSelectDialog("Photo", "Camera", "Gallery").apply {
            firstOptionAction = { chosen += "camera" }
            secondOptionAction = { chosen += "gallery" }
            show(activity.supportFragmentManager, "pick")
            shadowOf(Looper.getMainLooper()).idle()
        }

        val first = show()
        assertTrue(first.dialog!!.isShowing)
        // ll_two_name is the second option, so only the gallery action should run.
        first.requireView().requireViewById<View>(R.id.ll_two_name).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("gallery"), chosen)
        // isAdded is false once the dismissal transaction has run on the idled looper.
        assertFalse(first.isAdded)

        val second = show()
        second.requireView().requireViewById<View>(R.id.iv_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Still only "gallery": the close icon added nothing.
        assertEquals(listOf("gallery"), chosen)
        assertFalse(second.isAdded)
    }

    @Test
    fun sheetShownWhenTheActivityIsRecreatedCloses() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        ImageSelectDialog("Photo", "Camera", "Gallery").show(activity.supportFragmentManager, "pick")
        shadowOf(Looper.getMainLooper()).idle()

        // recreate() destroys the activity and builds a new one, whose fragment manager restores
        // saved fragments.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // The new activity's manager holds no fragment tagged "pick", so the sheet was not
        // restored.
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("pick"))
    }
}
