/*
 * Builds ShapeTextView and BatteryBarView from Robolectric attribute sets and checks the values
 * they derive. These are the normal and pressed fill colours, and a battery level clamped at 100.
 * It also checks that highlightText colours exactly the given phrase with color_text_5.
 */
package com.dratanex.commonui.view

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.text.style.ForegroundColorSpan
import com.dratanex.commonui.utils.highlightText
import com.dratanex.iot.connect.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Attributes reach ShapeTextView's states and BatteryBarView's level. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CommonuiViewsTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own resumed
     * activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun shapeTextViewPressedStateLooksDifferent() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.shapeFillColor, "#FF0A84FF")
            .addAttribute(R.attr.shapePressedFillColor, "#FF0060C0")
            .build()
        val view = ShapeTextView(activity, attrs)
        // background.current is the drawable picked for the view's present state; its fill colour
        // is read from the GradientDrawable.
        val normal = (view.background.current as GradientDrawable).color?.defaultColor
        // Pressing changes the drawable state, so current switches to the pressed drawable.
        view.isPressed = true
        val pressed = (view.background.current as GradientDrawable).color?.defaultColor
        // The normal fill equals the parsed attribute, #FF0A84FF, as a signed Int.
        assertEquals(0xFF0A84FF.toInt(), normal)
        assertNotEquals(normal, pressed)
    }

    @Test
    fun batteryBarReadsItsLevel() {
        // A level of 140 is above the range, so the view must report 100.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.batteryLevel, "140").build()
        assertEquals("clamped to 100", 100, BatteryBarView(activity, attrs).batteryLevel)
    }

    @Test
    fun highlightTextColoursOnlyThePhrase() {
        val text = highlightText(activity.resources, "Hold the button for 5 seconds", "5 seconds")
        val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        // "Hold the button for " is 20 characters long, so the phrase starts at index 20 and runs
        // to the end of the text.
        assertEquals(20, text.getSpanStart(span))
        assertEquals(text.length, text.getSpanEnd(span))
        assertEquals(activity.getColor(R.color.color_text_5), span.foregroundColor)
    }
}
