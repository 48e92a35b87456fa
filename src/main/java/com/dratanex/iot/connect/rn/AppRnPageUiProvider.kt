/*
 * Supplies the app's own loading view, error view and system bar style for the SDK's RN pages.
 * Both views are inflated without a parent and padded for insets at the top. Each one wires its
 * title bar back button to the PageState's onClose, and the error view's reload button calls
 * onReload. The loading text is read through a context whose locale follows the app's language
 * setting, while the rest of each view uses the activity's resources.
 */
package com.dratanex.iot.connect.rn

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.dratanex.commonui.lang.SupportedLanguage
import com.dratanex.commonui.utils.applyInsetPadding
import com.dratanex.core.PageState
import com.dratanex.core.RnPageLoadError
import com.dratanex.core.RnPageUiProvider
import com.dratanex.core.DratanexRnActivity
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UStateView
import com.dratanex.uikit.widget.UTitleBar
import prefs.AppSettings
import org.koin.core.context.GlobalContext
import java.util.Locale

/**
 * App 侧 RN 页面 UI 配置。
 */
object AppRnPageUiProvider : RnPageUiProvider {

    override fun createLoadingView(
        activity: Activity,
        actions: PageState,
    ): View {
        val settings = GlobalContext.get()
            .get<AppSettings>()
        // The system language is passed in as the default value for this lookup.
        val languageCode = settings.getCurrentLanguageOrDefault(Locale.getDefault().language)
        val locale = SupportedLanguage.getLanguageByCode(languageCode)
        // Copying the activity's configuration leaves the activity's own resources untouched. Only
        // the text looked up through the derived context uses the app language.
        val configuration = Configuration(activity.resources.configuration).apply {
            setLocale(locale)
            setLayoutDirection(locale)
        }
        val localizedContext = activity.createConfigurationContext(configuration)
        // Inflated with no parent and not attached, so the SDK decides where the returned view
        // goes.
        val view = activity.layoutInflater.inflate(R.layout.view_rn_page_loading, null, false)
        view.applyInsetPadding(applyTopPadding = true)

        // The !! makes a layout that lacks this id fail at once with an exception, instead of
        // later with a silent null.
        view.findViewById<UTitleBar>(R.id.rnPageLoadingTitleBar)!!
            .setOnBackClickListener {
                actions.onClose()
            }
        view.findViewById<TextView>(R.id.tv_loading_text)!!
            .text = localizedContext.getText(R.string.str110000000000160)
        return view
    }

    override fun createErrorView(
        activity: Activity,
        loadError: RnPageLoadError,
        actions: PageState,
    ): View {
        val view = activity.layoutInflater.inflate(R.layout.view_rn_page_error, null, false)
        view.applyInsetPadding(applyTopPadding = true)
        // Back closes the page, while the state view's reload button asks the SDK to load it again
        // through the same PageState.
        view.findViewById<UTitleBar>(R.id.rnPageErrorTitleBar)!!
            .setOnBackClickListener {
                actions.onClose()
            }
        view.findViewById<UStateView>(R.id.rnPageErrorState)!!
            .setOnReloadClickListener {
                actions.onReload()
            }
        return view
    }

    /**
     * Makes the status bar transparent with dark icons and colors the navigation bar with dark
     * icons. The final init call applies these settings to the activity.
     */
    override fun configureImmersionBar(activity: DratanexRnActivity) {
        ImmersionBar.with(activity)
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.ac_home_bottom_bg)
            .navigationBarDarkIcon(true)
            .init()
    }

}
