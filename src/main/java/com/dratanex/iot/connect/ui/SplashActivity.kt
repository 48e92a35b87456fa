/*
 * Shows the launch screen: it installs the system splash screen, plays a Lottie animation, and
 * decides where to route only when that animation ends. If the user has neither agreed nor logged
 * in, a dialog that cannot be dismissed asks for agreement, with links to two web pages, and the
 * activity stays open until the user answers. Otherwise the selected environment and the language
 * are read, a logged-in user goes to Main after the region config is updated, anyone else goes to
 * Login, and the splash finishes. onCreate also stores a default language when none is set and
 * requests environment info.
 */
package com.dratanex.iot.connect.ui

import android.animation.Animator
import android.os.Bundle
import android.view.View
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.auth.AuthManager
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.lang.SupportedLanguage
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import app.ui.binding.ActivitySplashBinding
import com.dratanex.iot.connect.viewModel.EnvInfoViewModel
import com.dratanex.uikit.dialog.CommonDialogFragment
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import linktext.buildLinkedText
import navigation.MessageDispatcher
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext
import richtext.DialogTextItem
import app.route.CommonRoute
import app.route.UserRoute
import prefs.AppSettings

class SplashActivity : BaseActivity() {
    /**
     * Assigned in onCreate before the listener is added; the animator callbacks read it later.
     */
    private lateinit var binding: ActivitySplashBinding
    private val envInfoViewModel: EnvInfoViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        // 必须在 super.onCreate() 之前调用，以正确设置 Theme
        installSplashScreen()
        super.onCreate(savedInstanceState)
        //沉浸模式，内容绘制到系统栏之下
        WindowCompat.setDecorFitsSystemWindows(window, false)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.lottieSplash.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // lottiePre stays visible only until lottieSplash actually starts playing.
                binding.lottiePre.visibility = View.GONE
            }

            override fun onAnimationEnd(animation: Animator) {
                lifecycleScope.launchCoroutine {
                    // Dependencies are fetched from the global Koin container when the callback
                    // runs, not injected as fields.
                    val switchRepo: EnvRepository = GlobalContext.get().get()
                    val appSettings: AppSettings = GlobalContext.get().get()
                    val authManager: AuthManager = GlobalContext.get().get()

                    // 检查协议是否同意，以及登录状态
                    if (!appSettings.isAgreed && !authManager.isUserLogin) {
                        // The dialog is built and shown on the main dispatcher, because fragment
                        // transactions must run on the main thread.
                        lifecycleScope.launchCoroutine(Dispatchers.Main) {
                            val serviceTextMain = getString(R.string.str120000000000034)
                            val privacyTextMain = getString(R.string.str120000000000033)
                            // 协议提示文案，服务条款与隐私政策部分可点击跳转
                            val rawStr =
                                getString(R.string.str120000000000089)
                            val color = getColor(R.color.color_font_primary)
                            // The two link texts are handed to buildLinkedText together with the
                            // full prompt text, both in the primary font color, and each has its
                            // own click action.
                            val dialog = CommonDialogFragment.create(
                                titleRes = R.string.str100000000000237,
                                content = buildLinkedText(
                                    rawStr,
                                    listOf(
                                        DialogTextItem(
                                            serviceTextMain,
                                            color,
                                            SplashTermsLinkAction(this@SplashActivity)
                                        ),
                                        DialogTextItem(
                                            privacyTextMain,
                                            color,
                                            SplashPolicyLinkAction(this@SplashActivity)
                                        )
                                    )
                                ),
                                primaryTextRes = R.string.str100000000000071,
                                secondaryTextRes = R.string.str100000000000270,
                                cancelable = false,
                            )
                            with(supportFragmentManager) {
                                dialog.show(this) {
                                    // isAgreed is saved before routing to Login, so a later launch
                                    // skips this dialog. finish then takes the splash off the back
                                    // stack.
                                    this.onConfirm = {
                                        appSettings.isAgreed = true
                                        MessageDispatcher.dispatch<Unit>(UserRoute.Login)
                                        finish()
                                    }

                                    // For a SplashActivity this only finishes it. isAgreed stays
                                    // false, so the dialog appears again on the next launch while
                                    // the user is not logged in.
                                    this.onCancel = SplashCloseAction(this@SplashActivity)
                                }
                            }
                        }

                        // Returns from the outer coroutine, so no routing and no finish happen
                        // here; the dialog's buttons decide what comes next.
                        return@launchCoroutine
                    }
                    // A missing selection or a missing field becomes an empty string and is passed
                    // on unchanged.
                    val baseUrl = switchRepo.select.value?.appUrl ?: ""
                    val countryId = switchRepo.select.value?.countryId ?: ""
                    val language = Locale.getDefault().language

                    val currentLanguage = appSettings.getCurrentLanguageOrDefault(language)
                    // This check uses isLoggedIn, while the agreement check above uses
                    // isUserLogin.
                    if (authManager.isLoggedIn) {
                        updateRegionConfig(countryId, currentLanguage, baseUrl)
                        MessageDispatcher.dispatch<Unit>(CommonRoute.Main) {
                            this.putBoolean("isNavInitialized", false)
                        }
                    } else {
                        MessageDispatcher.dispatch<Unit>(UserRoute.Login)
                    }

                    // Runs after either route, so the splash never stays on the back stack.
                    finish()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        binding.lottieSplash.playAnimation()

        // On first run currentLanguage is blank, so the device language code is mapped through
        // SupportedLanguage. A code that fromCode does not recognise returns null, and "en" is
        // stored instead.
        val appSettings: AppSettings = GlobalContext.get().get()
        if (appSettings.currentLanguage.isBlank()) {
            val language = Locale.getDefault().language
            appSettings.currentLanguage = SupportedLanguage.fromCode(language)?.code ?: "en"
        }
        // The envInfoViewModel delegate creates the view model on this first access, while the
        // animation plays.
        envInfoViewModel.getEnvInfo()
    }
}
