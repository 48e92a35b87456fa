/*
 * Keeps the app's display language within a fixed set of supported locales and applies it to
 * Android resources. The chosen language lives in IoTCfgCenter.IOT_LANGUAGE as a
 * "language_COUNTRY" string: getAppLanguage fills it from the system locale when it is empty, and
 * getAppLocale maps it back through getSupportedLocale. initAppLanguage must run first, because it
 * stores the Application and enables the switching that the other update methods rely on.
 * setLanguage validates its input, maps it, skips unchanged values, applies the locale, persists
 * it and then calls ThirdPushInit.registerRefresh.
 */
package com.ixleto.iot.appsdk.libsdkcfg.language

import android.app.Application
import android.content.res.Resources
import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsdkcfg.ThirdPushInit
import java.util.Locale

object LanguageManager {
    private const val TAG = "LanguageManager"

    /**
     * Set only by initAppLanguage; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mApplication: Application
    /**
     * Stays false until initAppLanguage runs, and the update methods do nothing while it is false.
     */
    private var switchable: Boolean = false

    fun getSysLocale(): Locale {
        val locales = Resources.getSystem().configuration.locales
        return locales[0]!!
    }

    fun getAppLocale(): Locale = this.getSupportedLocale(this.getAppLanguage())

    fun getSupportedLocale(language: String): Locale {
        val languageInfo = LanguageHelper.loadLanguageInfo(language)
        // Index 1 is read, so the string needs at least two parts; for example "zh_TW" gives
        // Locale("zh", "TW"), which maps to Traditional Chinese.
        return this.getSupportedLocale(Locale(languageInfo[0], languageInfo[1]))
    }

    private fun applyLocale(resources: Resources, locale: Locale) {
        val configuration = resources.configuration
        if (configuration == null) {
            IoTLogger.e(TAG, "configuration is null")
            return
        }
        // Resources are updated only when the locale differs, so repeating a call with the same
        // locale neither touches the configuration nor logs.
        if (configuration.locale != locale) {
            configuration.setLocale(locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
            IoTLogger.d(
                TAG,
                "current language = ${LanguageHelper.makeLanguageString(locale)}"
            )
        }
    }

    fun initAppLanguage(application: Application) {
        this.switchable = true
        this.mApplication = application
        val resources = application.resources!!
        if (!switchable) {
            return
        }
        this.applyLocale(resources, this.getAppLocale())
    }

    fun getAppLanguage(): String {
        // A null or empty stored value falls back to the default derived from the system locale,
        // and that default is stored so later calls reuse it; for example, a system locale of
        // fr_CA is stored as "fr_FR".
        return (IoTCfgCenter.IOT_LANGUAGE ?: "").ifEmpty {
            this.getDefaultLanguage().apply {
                IoTCfgCenter.IOT_LANGUAGE = this
            }
        }.also {
            IoTLogger.d(TAG, "load language success, language:$it")
        }
    }

    fun getDefaultLanguage(): String {
        return LanguageHelper.makeLanguageString(this.getSupportedLocale(this.getSysLocale()))
    }

    fun setLanguage(locale: Locale) {
        this.setLanguage(LanguageHelper.makeLanguageString(locale))
    }

    private fun isLocalWithCountry(lang: String): Boolean {
        return try {
            // Only exactly two parts count, so "en" and "zh-Hans-CN" are both rejected.
            LanguageHelper.loadLanguageInfo(lang).size == 2
        } catch (e: Exception) {
            IoTLogger.e(TAG, "isLocalWithCountry", e)
            false
        }
    }

    fun setLanguage(lang: String) {
        IoTLogger.i(TAG, "set language=$lang")
        try {
            if (lang.isEmpty() || !isLocalWithCountry(lang)) {
                IoTLogger.e(
                    TAG,
                    "set wrong language, the format is like 'zh_CN' or 'en_US'"
                )
                return
            }

            val supportedLocale = this.getSupportedLocale(lang)
            val locale = LanguageHelper.makeLanguageString(supportedLocale)
            // Compares the mapped string, so "en_GB" becomes "en_US" and is ignored when "en_US"
            // is already stored.
            if (locale == IoTCfgCenter.IOT_LANGUAGE) {
                IoTLogger.w(
                    TAG,
                    "same language, ignore"
                )
                return
            }
            // The locale is applied before it is persisted. Any exception, including an
            // uninitialized mApplication, lands in the catch below and leaves the stored value
            // unchanged.
            applyLocale(this.mApplication.resources, supportedLocale)
            IoTCfgCenter.IOT_LANGUAGE = locale
            ThirdPushInit.registerRefresh(mApplication)
        } catch (e: Exception) {
            IoTLogger.e(
                TAG,
                "set language error",
                e
            )
        }
    }

    fun updateApplicationLanguage(resources: Resources) {
        if (switchable) {
            if (switchable) {
                this.applyLocale(resources, this.getAppLocale())
            }
        }
    }

    fun handleLanguageChanged() {
        if (switchable) {
            mApplication.resources.apply {
                if (switchable) {
                    applyLocale(this, this@LanguageManager.getAppLocale())
                }
            }
        }
    }

    fun canSwitchLanguage(): Boolean = switchable

    fun getSupportedLocale(locale: Locale): Locale {
        // Both parts are lowercased, so "CN" and "cn" match. Any language not in the list,
        // including an empty one, falls back to Locale.US.
        val language = locale.language.lowercase(Locale.getDefault())
        val country = locale.country.lowercase(Locale.getDefault())
        val supportedLocale = when (language) {
             "en" -> Locale.US
             "zh" -> if (TextUtils.isEmpty(country) || "cn".equals(country, ignoreCase = true)) Locale.SIMPLIFIED_CHINESE else Locale.TRADITIONAL_CHINESE
             "fr" -> Locale.FRANCE
             "de" -> Locale.GERMANY
             "nl" -> Locale("nl", "NL")
             "es" -> Locale("es", "ES")
             "it" -> Locale("it", "IT")
             "pt" -> Locale("pt", "PT")
             "pl" -> Locale("pl", "PL")
             "ru" -> Locale("ru", "RU")
             "ja" -> Locale.JAPAN
             "hu" -> Locale("hu", "HU")
             "tr" -> Locale("tr", "TR")
             "ko" -> Locale.KOREA
             "hi" -> Locale("hi", "IN")
             else -> Locale.US
        };
        IoTLogger.d(TAG, "current local language：$supportedLocale")
        return supportedLocale;
    }
}
