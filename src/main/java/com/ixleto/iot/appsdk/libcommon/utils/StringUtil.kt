/*
 * String helpers for word capitalisation, blank and empty checks, and padding wrappers that Java
 * callers can reach as static methods.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.text.TextUtils

object StringUtil {

    fun capitalize(str: String): String {
        if (TextUtils.isEmpty(str)) return str
        val arr = str.toCharArray()
        // The flag is set by whitespace and cleared by the first letter after it, so each word's
        // first letter is upper-cased and the rest keep their case. Characters that are neither
        // letters nor whitespace leave the flag set, so "go 2x" becomes "Go 2X".
        var capitalizeNext = true
        var phrase = ""

        for (c: Char in arr) {
            if (capitalizeNext && c.isLetter()) {
                phrase += c.uppercaseChar()
                capitalizeNext = false
                continue
            } else if (c.isWhitespace()) {
                capitalizeNext = true
            }
            phrase += c
        }
        return phrase
    }

    fun isBlank(str: String?): Boolean {
        str?.let {
            var start = 0
            var end: Int = it.length - 1
            var startFound = false
            // Skips characters whose code is at most that of a space, first from the front and
            // then from the back, as trim does. For "\t a \n", start stops at index 2 and end also
            // stops at 'a', so "a" is left and the result is false. An all-whitespace string
            // pushes start past end and yields true, and null also counts as blank.
            while (start <= end) {
                val index = if (!startFound) start else end
                val match = it[index].code <= ' '.code
                if (!startFound) {
                    if (!match) startFound = true else start += 1
                } else {
                    if (!match) break
                    end -= 1
                }
            }
            return it.subSequence(start, end + 1).toString().isEmpty()
        }
        return true
    }

    fun isEmpty(str: String?): Boolean {
        return str == null || str.isEmpty()
    }

    @JvmStatic
    fun padEnd(str: String, length: Int, padChar: Char): String {
        return str.padEnd(length, padChar)
    }

    @JvmStatic
    fun padStart(str: String, length: Int, padChar: Char): String {
        return str.padStart(length, padChar)
    }
}
