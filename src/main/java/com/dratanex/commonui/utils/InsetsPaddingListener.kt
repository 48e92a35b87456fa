/*
 * Window-insets listener that replaces a view's top and/or bottom padding with the matching edge
 * of the insets for type mask 519, keeping left and right padding as they are.
 */
package com.dratanex.commonui.utils

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

class InsetsPaddingListener(
    private val applyTopPadding: Boolean,
    private val applyBottomPadding: Boolean
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(519)
        val topPadding = if (applyTopPadding) systemBars.top else v.paddingTop
        val bottomPadding = if (applyBottomPadding) systemBars.bottom else v.paddingBottom

        // Padding is set, not added, so repeated dispatches give the same result, but layout
        // padding on a flagged edge is overwritten; the insets are returned as received so
        // children still get them.
        v.setPadding(v.paddingLeft, topPadding, v.paddingRight, bottomPadding)
        return insets
    }
}
