package com.dratanex.common.utils

import android.text.InputFilter
import android.text.Spanned

/** Drops emoji (surrogate pairs and the symbol blocks) from typed or pasted text. */
class EmojiFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        var i = start
        var changed = false
        while (i < end) {
            val cp = Character.codePointAt(source, i)
            val n = Character.charCount(cp)
            if (isEmoji(cp)) changed = true else kept.appendCodePoint(cp)
            i += n
        }
        return if (changed) kept else null
    }

    private fun isEmoji(cp: Int): Boolean =
        Character.isSupplementaryCodePoint(cp) ||
            cp in 0x2600..0x27BF || cp in 0x2B00..0x2BFF || cp in 0xFE00..0xFE0F || cp == 0x200D || cp == 0x20E3
}

/** Caps the text at [max] characters. */
class LengthFilter(max: Int) : InputFilter.LengthFilter(max)

/** Keeps only printable ASCII, the characters a Wi-Fi passphrase may hold. */
class PasswordInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = source.subSequence(start, end).filter { it in ' '..'~' }
        return if (kept.length == end - start) null else kept
    }
}
