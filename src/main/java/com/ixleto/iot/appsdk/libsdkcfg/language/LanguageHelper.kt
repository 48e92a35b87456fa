/*
 * Converts between Locale objects and "language_COUNTRY" strings, and splits such strings into
 * their parts.
 */
package com.ixleto.iot.appsdk.libsdkcfg.language

import java.util.Locale

object LanguageHelper {
    /**
     * Joins without checking for an empty country, so a Locale holding only "en" yields "en_".
     */
    fun makeLanguageString(locale: Locale): String {
        val language: String = locale.language
        val country: String = locale.country
        return "${language}_$country"
    }

    fun loadLanguageInfo(lang: String): Array<String> {
        // split on '-' first, then on '_' if that gave a single part; trailing empty parts are dropped
        var strArr = lang.split("-").reversed().let { l ->
            var count = 0
            for (s in l) {
                if (s.isEmpty()) count++ else break
            }
            l.drop(count)
        }.reversed()
        // Underscores are tried only when the dash split gave one part, so "zh_CN" yields [zh, CN]
        // while "zh-Hans_CN" keeps the underscore in its last part, [zh, Hans_CN].
        if (strArr.size == 1) {
            strArr = lang.split("_").reversed().let { l ->
                var count = 0
                for (s in l) {
                    if (s.isEmpty()) count++ else break
                }
                l.drop(count)
            }.reversed()
        }
        return strArr.toTypedArray()
    }
}
