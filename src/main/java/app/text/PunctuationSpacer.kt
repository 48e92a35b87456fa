/*
 * Gives CJK and fullwidth other-punctuation characters a fixed-width replacement span when they
 * sit inside or directly next to a styled span. It walks the text one code point at a time, checks
 * each character's block and type, and looks for a CharacterStyle span that overlaps or touches
 * it. The result goes into a copy, which is returned only if a span was added.
 */
package app.text

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.ReplacementSpan
import app.tasks.FixedWidthSpan
import java.util.Collections
import kotlin.math.ceil
import kotlin.math.max

object PunctuationSpacer {
    @JvmField
    val wideBlocks = setOf(
        Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION,
        Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS,
        Character.UnicodeBlock.GENERAL_PUNCTUATION,
    )

    @JvmField
    val punctuationTypes = Collections.singleton(Character.OTHER_PUNCTUATION.toInt())

    @JvmStatic
    fun applyPunctuationSpacing(source: CharSequence?, paint: TextPaint): CharSequence? {
        // Null, plain or empty text is returned as the same instance.
        if (source !is Spanned || source.isEmpty()) return source
        val spannable = SpannableString(source)
        var index = 0
        var applied = false
        while (index < spannable.length) {
            val codePoint = Character.codePointAt(spannable, index)
            val nextIndex = index + Character.charCount(codePoint)
            val block = Character.UnicodeBlock.of(codePoint)
            val type = Character.getType(codePoint)
            // Only OTHER_PUNCTUATION in the three listed blocks qualifies; letters and symbols in
            // those blocks are skipped.
            if (block in wideBlocks && type in punctuationTypes) {
                val spans = spannable.getSpans(0, spannable.length, CharacterStyle::class.java)
                for (i in spans.indices) {
                    val span = spans[i]
                    val start = spannable.getSpanStart(span)
                    val end = spannable.getSpanEnd(span)
                    // A span counts if it overlaps or touches the character: for a character at
                    // [3, 4), spans [0, 3) and [4, 8) both count, but [0, 2) does not.
                    if (
                        (start < nextIndex && end > index) ||
                        end == index ||
                        start == nextIndex
                    ) {
                        // Characters already covered by a ReplacementSpan are left as they are.
                        if (spannable.getSpans(index, nextIndex, ReplacementSpan::class.java).isEmpty()) {
                            // The measured width is rounded up to at least 1, e.g. 11.2 becomes 12
                            // and 0 becomes 1.
                            val width = max(ceil(paint.measureText(spannable, index, nextIndex)).toInt(), 1)
                            spannable.setSpan(
                                FixedWidthSpan(width),
                                index,
                                nextIndex,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                            )
                            applied = true
                        }
                        // One matching span is enough, so the scan stops here whether or not a
                        // span was added.
                        break
                    }
                }
            }
            index = nextIndex
        }
        return if (applied) spannable else source
    }
}
