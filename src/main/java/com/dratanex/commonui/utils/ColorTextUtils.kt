/*
 * Returns fullText as a SpannableString with a foreground color span, taken from the color_text_5
 * resource, over the first occurrence of colorText.
 */
package com.dratanex.commonui.utils

import android.content.res.Resources
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.res.ResourcesCompat
import com.dratanex.iot.connect.R

fun highlightText(resources: Resources, fullText: String, colorText: String): SpannableString {
    val spannable = SpannableString(fullText)

    val colorBlue = ResourcesCompat.getColor(
        resources,
        R.color.color_text_5,
        null
    )

    // indexOf is case-sensitive and finds only the first match, so later matches stay uncolored; a
    // miss (-1) returns the text with no span.
    val start = fullText.indexOf(colorText)
    if (start >= 0) {
        spannable.setSpan(
            ForegroundColorSpan(colorBlue),
            start,
            start + colorText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    return spannable
}
