package linktext

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import richtext.DialogTextItem

/**
 * [text] with each item's phrase (its first occurrence) made a tappable link in the item's
 * colour; phrases not in the text are skipped.
 */
fun buildLinkedText(text: String, items: List<DialogTextItem>): CharSequence {
    val spannable = SpannableString(text)
    for (item in items) {
        val start = text.indexOf(item.text)
        if (item.text.isEmpty() || start < 0) continue
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = item.onClick()

            override fun updateDrawState(ds: TextPaint) {
                ds.color = item.color
                ds.isUnderlineText = false
            }
        }, start, start + item.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannable
}
