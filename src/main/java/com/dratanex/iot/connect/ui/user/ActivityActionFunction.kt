/*
 * Runs one no-argument action, chosen by caseIndex, after casting the stored activity to the
 * screen that owns that action; a mismatched activity throws ClassCastException. Case 0 sets up
 * the account-merge WebView, case 1 applies or abandons a language choice, and any other index
 * opens the user web page from the login screen. Every case returns Unit.
 */
package com.dratanex.iot.connect.ui.user

import android.app.Activity
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.network.client.ApiClient
import org.koin.core.context.GlobalContext
import prefs.AppSettings
import events.AppEvents
import events.EventChannel

/** No-argument actions of several activities, selected by [caseIndex]. */
class ActivityActionFunction(
    val activity: BaseActivity,
    val caseIndex: Int,
) : () -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (caseIndex) {
        0 -> { val screen = activity as AccountMergeWebActivity; screen.setupWebView(); Unit }
        1 -> { val screen = activity as LanguageSetActivity
    // An unchanged selection, e.g. position 2 with initPosition 2, closes the screen without
    // setting a result, so the caller gets the default canceled result.
    if (screen.viewModel.position == screen.viewModel.initPosition) {
        screen.finish()
    } else {
        // Koin's global container supplies AppSettings; get throws if Koin is not started or has
        // no such binding.
        val appSettings = org.koin.core.context.GlobalContext.get().get<AppSettings>()
        appSettings.setCurrentLanguage(screen.languageList[screen.viewModel.position].code)
        // When cacheMap is null the put is skipped, and only the stored setting changes.
        ApiClient.cacheMap?.put("language", screen.languageList[screen.viewModel.position].code)
        screen.applyAppLocale(true)
        EventChannel.events.tryEmit(AppEvents.LanguageChanged)
        // Settings and cache are updated before the result is set and the screen closes, so the
        // caller's RESULT_OK follows a completed change.
        screen.setResult(Activity.RESULT_OK, null)
        screen.finish()
    }
    Unit }
        else -> { val screen = activity as LoginActivity
    // Every index other than 0 and 1 lands here, launching with type 1 and the current account.
    UserWebViewActivity.Launcher.launch(screen, 1, screen.account, screen.getString(R.string.str100000000000156))
    Unit }
    }
}
