/*
 * Covers UActionSheet in its two modes over two items, with America preselected. show builds the
 * sheet with newInstance and shows it with a DialogSlotBase whose onConfirm counts calls. row
 * forces the list to lay out so that a row can be found by title and tapped. In INSTANT mode a tap
 * confirms and closes the sheet, while in SINGLE mode a tap only moves the selection until the
 * positive button is pressed.
 */
package com.dratanex.uikit.dialog

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UListItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The action sheet returns the tapped item (instant) or the chosen item on confirm (single). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UActionSheetTest {
    /**
     * JUnit 4 creates a new test instance per test method, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * America starts selected, which SINGLE mode shows as its initial choice.
     */
    private val items = listOf(UActionItem("eu", text = "Europe"), UActionItem("us", text = "America", selected = true))

    private fun settle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(mode: UActionSheet.Mode, onConfirm: () -> Unit): UActionSheet =
        UActionSheet.newInstance(items, title = "Region", mode = mode, subtitle = "OK").also {
            it.showInternal(activity.supportFragmentManager, "region", null,
                DialogSlotBase<Any>().apply { this.onConfirm = onConfirm })
            settle()
        }

    private fun row(sheet: UActionSheet, title: String): UListItemView {
        val list = sheet.binding.bodyContainer.requireViewById<RecyclerView>(R.id.rv_list)
        // RecyclerView creates no child rows until it is measured and laid out. The width is
        // exactly 1080 and the height unspecified, so both rows get bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 1080, list.measuredHeight)
        // first() throws if no bound row carries the title, which fails the test.
        return (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<UListItemView>()
            .first { it.title.toString() == title }
    }

    @Test
    fun instantSheetReturnsTheTappedItemAndCloses() {
        var confirmed = 0
        val sheet = show(UActionSheet.Mode.INSTANT) { confirmed++ }
        assertEquals("instant sheets have no confirm button", View.GONE, sheet.binding.positiveButton.visibility)
        row(sheet, "Europe").performClick()
        settle()
        assertEquals(1, confirmed)
        // instantChoice holds the item tapped in INSTANT mode.
        assertEquals("eu", sheet.instantChoice?.itemId)
        assertFalse(sheet.isAdded)
    }

    @Test
    fun singleSheetKeepsOneChoiceUntilConfirmed() {
        var confirmed = 0
        val sheet = show(UActionSheet.Mode.SINGLE) { confirmed++ }
        assertEquals(listOf("us"), sheet.selectedItems.keys.toList())
        assertTrue(row(sheet, "America").isSelected)
        row(sheet, "Europe").performClick()
        settle()
        // In SINGLE mode a tap replaces the choice rather than adding to it, so only eu remains.
        assertEquals(listOf("eu"), sheet.selectedItems.keys.toList())
        // Moving the selection alone must not fire onConfirm.
        assertEquals(0, confirmed)
        sheet.binding.positiveButton.performClick()
        settle()
        assertEquals(1, confirmed)
        assertFalse(sheet.isAdded)
    }
}
