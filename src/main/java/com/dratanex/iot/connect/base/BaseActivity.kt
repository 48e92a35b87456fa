/*
 * Base activity that shows every screen in the saved app language with font scale fixed at 1.0,
 * styles the status and navigation bars, and adds bottom padding for the navigation bar when the
 * layout extends under it. The locale is set twice: attachBaseContext builds a context for it
 * before creation, and applyAppLocale updates the live resources on create and on each
 * configuration change. View models hook in through observeMessageEvents, which turns message
 * events into toasts, and observeLoading, which drives the shared loading dialog. Logout clears
 * the session through LogoutCoordinator, then opens the login route in a fresh task and finishes
 * this activity.
 */
package com.dratanex.iot.connect.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope

import com.gyf.immersionbar.ImmersionBar
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.care.repo.LocaleManager
import com.dratanex.care.repo.session.LogoutCoordinator
import com.dratanex.common.ext.collectStateInLifecycle
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.common.ext.launchInViewModel
import com.dratanex.commonui.lang.SupportedLanguage
import com.dratanex.commonui.viewmodel.BaseViewModel
import com.dratanex.commonui.viewmodel.MessageEvent
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.dialog.AppUpgradeDialog
import com.dratanex.network.client.ApiClientInitializer
import com.dratanex.uikit.dialog.LoadingDialogHelper

import app.auth.AuthManager
import contract.CoroutineHost
import contract.ScopeProvider
import logging.AppLogger
import navigation.MessageDispatcher
import app.route.UserRoute
import prefs.AppSettings
import com.dratanex.common.utils.ToastUtils

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

import org.koin.core.context.GlobalContext

/**
 * Implements ScopeProvider and CoroutineHost. Its touch, context, configuration and content
 * callbacks are final, so subclasses change behaviour only through the public fields and the open
 * upgrade dialog.
 */
abstract class BaseActivity : AppCompatActivity(), ScopeProvider, CoroutineHost {
    protected val simpleName = this::class.simpleName

    var appUrl: String? = null
    var touchOutsideHidesKeyboard = false

    var countryCode: String = "CN"

    var language: String = "zh-Hans"
    protected var currentLanguage: String = "zh"

    /**
     * Holds one message collector per view model. Registering the same view model again replaces
     * its job, and onDestroy cancels all of them.
     */
    private val viewModelJobs = mutableMapOf<BaseViewModel, Job>()

    fun refreshCountryConfig() {
        val countryRepository = GlobalContext.get().scopeRegistry.rootScope.get<EnvRepository>()
        val setting: AppSettings = GlobalContext.get().scopeRegistry.rootScope.get<AppSettings>()
        val countryInfo = countryRepository.select.value
        // With no selected country the code becomes an empty string. Since appUrl is then null,
        // updateRegionConfig changes nothing else.
        countryCode = countryInfo?.countryId ?: ""

        this.updateRegionConfig(
            countryCode,
            setting.getCurrentLanguageOrDefault("zh-Hans"),
            countryInfo?.appUrl,
        )
    }

    /**
     * Fields and the API client are updated together, and only when appUrl is non-null; a null
     * appUrl leaves the previous region fully in place.
     */
    fun updateRegionConfig(countryCode: String, language: String, appUrl: String?) {
        if (appUrl != null) {
            this.appUrl = appUrl
            this.countryCode = countryCode
            this.language = language
            ApiClientInitializer.configure(countryCode, language, appUrl)
        }
    }

    fun <T : BaseViewModel> observeMessageEvents(viewModel: T) {
        // Cancels the earlier collector first, so observing one view model twice does not show
        // every toast twice.
        viewModelJobs[viewModel]?.cancel()
        viewModelJobs[viewModel] =
            collectStateInLifecycle(viewModel.messageEventFlow) { event ->
                val message = when (event) {
                    is MessageEvent.ResourceString -> {
                        // With no arguments the plain string is used; otherwise the arguments fill
                        // the format, e.g. a "%1$s items" resource with ["5"] gives "5 items".
                        if (event.arguments.isEmpty()) {
                            getString(event.resId)
                        } else {
                            getString(event.resId, *event.arguments.toTypedArray())
                        }
                    }

                    is MessageEvent.DynamicString -> {
                        event.text
                    }
                }
                showToastShort(message)
            }
    }

    fun observeLoading(isLoading: StateFlow<Boolean>) {
        // True shows the loading dialog on this activity's fragment manager. False calls the
        // companion dismissProgressDialog, which dismisses through the shared helper. This
        // collector is not stored in viewModelJobs.
        collectStateInLifecycle(isLoading) { isLoading ->
            if (isLoading) {
                LoadingDialogHelper.showLoading(supportFragmentManager)
            } else {
                dismissProgressDialog()
            }
        }
    }

    fun showToastShort(msg: String) {
        launchInViewModel {
            ToastUtils.showShort(this@BaseActivity, msg)
        }
    }

    /**
     * The steps run in a fixed order: session cleanup, then navigation, then rethrow. A Result
     * failure from the coordinator is only logged, while a thrown exception is held until the
     * login screen has been opened. The remote flag is passed straight to the coordinator.
     */
    suspend fun logOutToLoginActivity(errorCode: Int? = null, remote: Boolean = false) {
        var thrown: Throwable? = null
        try {
            GlobalContext.get().scopeRegistry.rootScope.get<LogoutCoordinator>().logout(remote)
                .onFailure { throwable ->
                    AppLogger.i(
                        this.simpleName ?: "BaseActivity",
                        "服务端退出登录失败，继续完成本地退出: ${throwable.message}",
                    )
                }
        } catch (throwable: Throwable) {
            thrown = throwable
        }
        // Navigation and finish must run on the main thread; immediate skips a re-dispatch when
        // the caller is already there.
        withContext(Dispatchers.Main.immediate) {
            MessageDispatcher.navigate(
                route = UserRoute.UserLoginRoute.instance,
            ) { routeParams ->
                routeParams.flag = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // The login screen receives "errorCode" only when a code was passed, so a plain
                // logout carries no code.
                if (errorCode != null) {
                    routeParams.putParams("errorCode", errorCode)
                }
            }
            this@BaseActivity.finish()
        }
        // Rethrows only after the user has reached the login route, so a caller still sees the
        // failure even though the local logout completed.
        thrown?.let { throw it }
    }

    /**
     * 登录失效时调用：先清理登录态，再跳转登录页。
     */
    fun loginExpiredToLoginActWithScope(errorCode: Int) {
        launchInViewModel {
            logOutToLoginActivity(errorCode = errorCode)
        }
    }

    open fun showAppUpgradeDialog(
        versionName: String?,
        updateContent: String?,
        url: String?,
        forceUpdate: Boolean,
    ) {
        val appUpgradeDialog = AppUpgradeDialog()
        // The bundle key for the force flag is "isForceUpdate", not the parameter name; the dialog
        // reads these keys.
        appUpgradeDialog.arguments = bundleOf(
            "versionName" to versionName,
            "updateContent" to updateContent,
            "url" to url,
            "isForceUpdate" to forceUpdate,
        )
        lifecycleScope.launchCoroutine(Dispatchers.Main) {
            // Each emitted state that passes isSpecialState opens the url in an external
            // ACTION_VIEW handler, and only when url is non-null. The dialog is shown with an
            // empty tag.
            appUpgradeDialog.showFlow(supportFragmentManager, "").collect { dialogState ->
                if (dialogState.isSpecialState() && url != null) {
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(i)
                }
            }
        }
    }

    // 用于拦截 Touch 事件
    final override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Works only when a subclass sets touchOutsideHidesKeyboard; otherwise the event goes
        // straight to super.
        if (touchOutsideHidesKeyboard) {
            // 只有在按下（ACTION_DOWN）时才处理隐藏键盘的逻辑
            if (ev.action == MotionEvent.ACTION_DOWN) {
                // 获取当前获得焦点的 View
                val v = currentFocus
                // 如果不是 EditText，或者 EditText 没有焦点，直接放行
                if (v is EditText) {
                    // getGlobalVisibleRect and rawX/rawY are both screen coordinates, so the tap
                    // and the field can be compared directly.
                    val outRect = Rect()
                    v.getGlobalVisibleRect(outRect) // 获取 EditText 在屏幕上的绝对坐标

                    // 判断点击位置是否在 EditText 的矩形区域内
                    // 如果点击位置 (x, y) 不在 EditText 区域内
                    if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                        // 让 EditText 失去焦点（视觉上收起光标，逻辑上允许其他事件发生）
                        v.clearFocus()
                        // 隐藏键盘
                        v.hideSoftKeyboard()
                    }
                }
            }
        }
        // 继续分发事件，确保其他按钮依然能被点击
        return super.dispatchTouchEvent(ev)
    }

    // 扩展函数：方便隐藏键盘
    fun View.hideSoftKeyboard() {
        // 获取输入法服务，可能为空
        getSystemService(InputMethodManager::class.java)?.apply {
            // 第二个参数为 flags，传 0
            hideSoftInputFromWindow(windowToken, 0)
        }
    }

    /**
     * Coroutines started through ScopeProvider use lifecycleScope, so they are cancelled when this
     * activity is destroyed.
     */
    final override val scope: CoroutineScope get() = lifecycleScope

    companion object {
        fun setClickableKeyword(
            content: String,
            spanString: SpannableString,
            @ColorInt textColor: Int,
            keyword: String,
            isUnderlineText: Boolean,
            delegate: () -> Unit,
        ) {
            // Only the first match is styled. For content "Agree to Terms" and keyword "Terms",
            // start 9 and end 14 are applied to spanString, which must hold the same text as
            // content for these indices to line up.
            val keywordIndexStart = content.indexOf(keyword)
            val keywordIndexEnd = keywordIndexStart + keyword.length
            // A missing keyword gives indexOf -1, which fails this check, so no span is set.
            if (keywordIndexStart >= DEFAULT_VALUE) {
                spanString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        delegate.invoke()
                    }

                    // Overrides the default link colour and underline after super has applied
                    // them.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = textColor
                        ds.isUnderlineText = isUnderlineText
                    }
                }, keywordIndexStart, keywordIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        fun showProgressDialog(baseActivity: BaseActivity, message: String?) {
            // A null message is shown as an empty string.
            LoadingDialogHelper.showLoading(
                baseActivity.supportFragmentManager,
                message ?: "",
            )
        }

        fun dismissProgressDialog() {
            LoadingDialogHelper.dismissLoading()
        }


        fun isChineseLanguage(language: String): Boolean {
            // Any tag beginning with "zh" returns true, including "zh", "zh-Hans" and "zh-Hant".
            return language.startsWith("zh") || language.startsWith("zh-Hans")
        }

        /**
         * Lower bound for a found index in setClickableKeyword.
         */
        const val DEFAULT_VALUE = 0
    }

    final override fun attachBaseContext(newBase: Context) {
        // Resolving or reading settings can fail this early; any Throwable falls back to the
        // device default language.
        val savedLangTag = try {
            val appSettings: AppSettings = GlobalContext.get().scopeRegistry.rootScope.get<AppSettings>()
            appSettings.getCurrentLanguageOrDefault(java.util.Locale.getDefault().language)
        } catch (e: Throwable) {
            java.util.Locale.getDefault().language
        }
        val language = SupportedLanguage.getLanguageByCode(savedLangTag)

        // Works on a copy, so the incoming configuration is left unchanged;
        // createConfigurationContext then builds resources from the copy.
        val config = Configuration(newBase.resources.configuration)
        config.setLocale(language)
        config.setLayoutDirection(language)

        // 锁定字体缩放
        config.fontScale = 1.0f

        // The wrapped context becomes the base, so every resource lookup in this activity uses the
        // chosen locale and the fixed font scale.
        val context = newBase.createConfigurationContext(config)

        super.attachBaseContext(context)
    }

    /**
     * Reads the saved language, falling back to the device language. It updates the global
     * LocaleManager cache and then this activity's own resources. onCreate and
     * onConfigurationChanged both pass false, which skips the final block.
     */
    fun applyAppLocale(restartIfNeeded: Boolean) {
        val setting = GlobalContext.get().scopeRegistry.rootScope.get<AppSettings>()

        // 使用当前的默认语言作为兜底
        val systemLang = java.util.Locale.getDefault().language
        // Kept in currentLanguage so subclasses can read the tag that was applied.
        currentLanguage = setting.getCurrentLanguageOrDefault(systemLang)
        val targetLocale = SupportedLanguage.getLanguageByCode(currentLanguage)

        // 1. 同步全局单例缓存，给非 Activity 的 Context 看
        LocaleManager.applyLocale(targetLocale)

        val config = Configuration(resources.configuration)

        // 2. 更新 Locale
        config.setLocale(targetLocale)

        // 3. 更新布局方向 (RTL/LTR)
        config.setLayoutDirection(targetLocale)

        // Changes this activity's existing Resources in place, unlike attachBaseContext, which can
        // only act before creation.
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)

        if (restartIfNeeded) {
            // When restartIfNeeded is true, the cache set above is replaced with null before
            // AuthManager is notified of the change.
            LocaleManager.applyLocale(null)

            // 语言变化后通知 AuthManager
            val authManager = GlobalContext.get().scopeRegistry.rootScope.get<AuthManager>()
            authManager.onConfigurationChanged()
        }
    }


    /**
     * The new configuration is replaced by the saved language again, and the bars are restyled for
     * the new configuration.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 重新应用语言并刷新状态栏样式
        applyAppLocale(restartIfNeeded = false)
        initBar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate and before any subclass code that follows its super call, so
        // their layouts inflate with the saved locale.
        applyAppLocale(false)
        initBar()
    }

    private fun initBar() {
        // Gives a transparent status bar with dark icons and a navigation bar coloured from
        // ac_home_bottom_bg with dark icons; none of it takes effect until init().
        val immersionBar = ImmersionBar.with(this)
        immersionBar.transparentStatusBar()
        immersionBar.statusBarDarkFont(true)
        immersionBar.navigationBarColor(R.color.ac_home_bottom_bg)
        immersionBar.navigationBarDarkIcon(true)
        immersionBar.init()
    }

    // 自动识别虚拟导航按键并添加安全 Padding
    final override fun onContentChanged() {
        super.onContentChanged()

        // 仅在存在导航栏且布局延伸到导航栏区域时补充底部 padding
        if (!ImmersionBar.hasNavigationBar(this)) return
        // Returns unless the decor view has the layout-hide-navigation flag, meaning content is
        // drawn under the navigation bar.
        if (window.decorView.systemUiVisibility and
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION == 0
        ) return

        val finalView = findViewById<ViewGroup>(android.R.id.content) ?: return
        val navHeight = ImmersionBar.getNavigationBarHeight(this)
        AppLogger.log(
            simpleName ?: "",
            "ensureNavigationBarPadding: edge-to-edge 检测到，自动添加底部 padding = ${navHeight}px"
        )
        // The bottom padding is replaced, not added to; with navHeight 126, any earlier bottom
        // padding becomes 126px while the other sides stay as they are.
        finalView.setPadding(
            finalView.paddingLeft,
            finalView.paddingTop,
            finalView.paddingRight,
            navHeight
        )
    }


    override fun onDestroy() {
        super.onDestroy()
        // 取消所有观察
        viewModelJobs.values.forEach { it.cancel() }
        viewModelJobs.clear()
    }
}
