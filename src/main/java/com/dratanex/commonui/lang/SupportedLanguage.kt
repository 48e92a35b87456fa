package com.dratanex.commonui.lang

import com.dratanex.iot.connect.R
import java.util.Locale

/**
 * The languages the app offers: the code stored in the settings and the locale it stands for.
 */
enum class SupportedLanguage(val code: String, private val languageTag: String) {
    ENGLISH("en", "en"),
    CHINESE("zh", "zh-Hans"),
    INDONESIAN("in", "in"),
    PORTUGUESE("pt", "pt-BR"),
    RUSSIAN("ru", "ru");

    val locale: Locale by lazy { Locale.forLanguageTag(languageTag) }

    /** The language's name in the app's language (language settings list). */
    val nameResId: Int
        get() = when (this) {
            ENGLISH -> R.string.account_lang_name_en
            CHINESE -> R.string.account_lang_name_zh
            INDONESIAN -> R.string.account_lang_name_in
            PORTUGUESE -> R.string.account_lang_name_pt
            RUSSIAN -> R.string.account_lang_name_ru
        }

    /** The language's name in itself, read with [locale]. */
    val nativeNameResId: Int
        get() = when (this) {
            ENGLISH -> R.string.account_lang_native_en
            CHINESE -> R.string.account_lang_native_zh
            INDONESIAN -> R.string.account_lang_native_in
            PORTUGUESE -> R.string.account_lang_native_pt
            RUSSIAN -> R.string.account_lang_native_ru
        }

    companion object {
        /** The language of a stored code or a locale's language ("zh", "zh-Hans", "pt-BR" ...), or null. */
        @JvmStatic
        fun fromCode(code: String?): SupportedLanguage? {
            if (code.isNullOrBlank()) return null
            val language = code.substringBefore('-').substringBefore('_').lowercase()
            return entries.firstOrNull { it.code == language }
        }

        /** The locale of a stored code; English for a code the app does not offer. */
        @JvmStatic
        fun getLanguageByCode(code: String?): Locale = (fromCode(code) ?: ENGLISH).locale
    }
}
