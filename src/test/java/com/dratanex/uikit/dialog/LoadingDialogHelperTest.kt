/*
 * LoadingDialogHelper keeps one loading dialog fragment in a shared field. The test shows it
 * without text, which hides the label, and shows it again with text, which reuses the same
 * instance and updates the label in place. It then dismisses it, which removes the fragment tagged
 * "ULoadingDialog" and clears the field. Each step is followed by settling the main looper so that
 * fragment transactions have completed.
 */
package com.dratanex.uikit.dialog

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The shared loading dialog: shown, its text updated in place, then closed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoadingDialogHelperTest {

    @Test
    fun showUpdateAndDismissTheSharedLoadingDialog() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager
        fun settle() = shadowOf(Looper.getMainLooper()).idle()

        LoadingDialogHelper.showLoading(fm)
        settle()
        val dialog = LoadingDialogHelper.loadingDialogFragment!!
        assertTrue(dialog.dialog!!.isShowing)
        // Called without text, the helper leaves the label hidden.
        assertEquals(View.GONE, dialog.binding.tvLoadingText.visibility)

        LoadingDialogHelper.showLoading(fm, "Saving")
        settle()
        // A second showLoading while one is live must update that dialog rather than add another.
        assertSame("the live dialog is reused", dialog, LoadingDialogHelper.loadingDialogFragment)
        assertEquals("Saving", dialog.binding.tvLoadingText.text.toString())

        LoadingDialogHelper.dismissLoading()
        settle()
        // Both the fragment manager entry and the helper's field must be cleared, or the next
        // showLoading would find a stale dialog.
        assertNull(fm.findFragmentByTag("ULoadingDialog"))
        assertNull(LoadingDialogHelper.loadingDialogFragment)
    }
}
