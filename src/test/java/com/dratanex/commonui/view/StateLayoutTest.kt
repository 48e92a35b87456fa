/*
 * Adds three children to a StateLayout, each tagged through the layout_stateKey attribute, with
 * two of them sharing "content". It then checks that selecting a child's state shows every child
 * with that key, hides the rest, and publishes the key in currentState.
 */
package com.dratanex.commonui.view

import android.app.Activity
import android.view.View
import com.dratanex.iot.connect.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** StateLayout shows only the children of the selected state and reports that state. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StateLayoutTest {

    @Test
    fun selectingAStateShowsItsChildrenOnly() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = StateLayout(activity, null)
        // generateLayoutParams reads layout_stateKey from the attribute set, so the key travels in
        // StateLayout's own LayoutParams; the width and height attributes are required there too.
        fun child(state: String) = View(activity).also {
            val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.layout_stateKey, state)
                .addAttribute(android.R.attr.layout_width, "match_parent")
                .addAttribute(android.R.attr.layout_height, "match_parent").build()
            layout.addView(it, layout.generateLayoutParams(attrs))
        }
        val loading = child("loading")
        val content = child("content")
        // A second "content" child checks that every child with the selected key becomes visible,
        // not only the one passed in.
        val contentFooter = child("content")

        // The state is taken from the passed child's key, so this selects "content".
        layout.selectStateOf(content)
        assertEquals("content", layout.currentState.value)
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE),
            listOf(loading, content, contentFooter).map { it.visibility })
    }
}
