/*
 * Sets the app-wide locale: applyLocale uses the given locale or the language saved in AppSettings
 * through Koin, then updates the JVM default and the Application's resource configuration, so app
 * must be set before the first call.
 */
package com.dratanex.care.repo

import android.app.Application
import android.content.res.Configuration
import java.util.Locale
import org.koin.core.context.GlobalContext
import prefs.AppSettings

object LocaleManager {
  lateinit var app: Application

  var currentLocale: Locale? = null

  var appInitialized = false

  var localeApplied = false

  /** 应用语言设置；未传入 locale 时使用 AppSettings 中保存的语言 */
  fun applyLocale(locale: Locale? = null) {
    val localeValue = locale ?: run {
      val language = runCatching {
        GlobalContext.get().scopeRegistry.rootScope.get<AppSettings>().currentLanguage
      }.getOrNull()
      // Returns without changes when Koin or AppSettings fails, since runCatching turns that into
      // null, or when no language is saved.
      if (language.isNullOrBlank()) return
      Locale.forLanguageTag(language)
    }
    Locale.setDefault(localeValue)
    val config = android.content.res.Configuration(app.resources.configuration)
    config.setLocale(localeValue)
    config.setLayoutDirection(localeValue)
    app.resources.updateConfiguration(config, app.resources.displayMetrics)
  }
}
