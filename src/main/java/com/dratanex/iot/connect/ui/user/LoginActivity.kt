package com.dratanex.iot.connect.ui.user

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import app.route.CommonRoute
import app.route.UserRoute
import app.ui.binding.LoginBinding
import com.dratanex.common.ext.collectStateInLifecycle
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.ui.dialog.EnvDialogController
import com.dratanex.iot.connect.utils.ErrorCodeMapper
import com.dratanex.iot.connect.viewModel.EnvViewModel
import com.dratanex.iot.connect.viewModel.LoginViewModel
import com.dratanex.network.client.ApiException
import com.dratanex.uikit.dialog.CommonDialogFragment
import com.dratanex.uikit.dialog.DialogSlotBase
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import linktext.buildLinkedText
import navigation.MessageDispatcher
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import richtext.DialogTextItem

/**
 * The login route (`/user/login`): sign in with a verification code sent to a phone (country CN)
 * or an email, or with a password, in the selected environment (chosen from the environment
 * sheet); links to registration and the forgotten-password screen. On success the session is
 * stored and the main screen opens. Started with an "errorCode" extra (a session that ended), it
 * first shows that code's message. The tree's glue classes (LoginCountdownTask, LoginTerms*,
 * LoginActionCallback, LoginResultHandler, LoginLazyProvider, the click switches Activity*ClickListener/
 * BaseActivityClickListener, ActivityInputCallback) are its callbacks.
 */
class LoginActivity : BaseActivity() {

    val viewModel: LoginViewModel by viewModel()
    val envViewModel: EnvViewModel by viewModel()
    private val envRepository: EnvRepository by inject()
    lateinit var binding: LoginBinding

    @JvmField
    var countdownJob: Job? = null

    /** The environment sheet (LoginLazyProvider 0) and the agreement dialog (LoginLazyProvider 1). */
    val envDialogController by lazy { LoginLazyProvider(this, 0).invoke() as EnvDialogController }
    val agreementDialog by lazy { LoginLazyProvider(this, 1).invoke() as CommonDialogFragment }

    /** The selected environment's country id: "CN" signs in by phone, any other by email. */
    val account: String get() = selectedCountryId
    val selectedCountryId: String get() = envRepository.select.value?.countryId.orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The HTTP client and the server line follow the selected environment (its appUrl).
        collectStateInLifecycle(envRepository.select) { env ->
            refreshCountryConfig()
            binding.envText.text = env?.let { getString(R.string.shell_env, it.country) }
        }
        binding.envText.setOnClickListener(ActivityNavClickListener(this, 2))
        binding.codeTab.setOnClickListener { selectLoginTab(0) }
        binding.passwordTab.setOnClickListener { selectLoginTab(1) }
        binding.sendCodeText.setOnClickListener(BaseActivityClickListener(this, 3))
        binding.termsView.termsChecked = viewModel.isAgree
        binding.termsView.setTermsText(
            buildLinkedText(
                getString(R.string.shell_terms),
                listOf(
                    DialogTextItem(getString(R.string.str120000000000034), getColor(R.color.color_font_primary)) { ActivityActionFunction(this, 2).invoke() },
                    DialogTextItem(getString(R.string.str120000000000033), getColor(R.color.color_font_primary)) { ActivityActionRunner(this, 4).invoke() },
                    DialogTextItem(getString(R.string.str120000000000032), getColor(R.color.color_font_primary)) { LoginActionCallback(this, 1).invoke() },
                )
            )
        )
        binding.termsView.setOnTermsCheckedChangeListener(LoginTermsCheckedListener(this))
        binding.termsView.setOnActionClickListener(LoginTermsCallback(this))
        binding.registerText.setOnClickListener(ActivityRouteClickListener(this, 2))
        binding.forgotPasswordText.setOnClickListener(ActivityActionClickListener(this, 2))
        binding.accountInput.doAfterTextChanged { ActivityInputCallback2(this, 1).invoke(it) }
        binding.passwordInput.doAfterTextChanged { onInputChanged() }
        binding.verificationCodeInput.doAfterTextChanged { ActivityInputCallback(this, 3).invoke(it) }
        selectLoginTab(if (viewModel.passwordVerify) 1 else 0)
        binding.root.post(LoginCountdownTask(this))
        collectStateInLifecycle(viewModel.isLoading) { LoginResultHandler(this, 1).invoke(it) }

        lifecycleScope.launch {
            viewModel.verificationCodeResult.collect { result ->
                result.onSuccess {
                    showToast(getString(R.string.shell_code_sent))
                    LoginCountdownTask(this@LoginActivity).run()
                }.onFailure { showError(it) }
            }
        }
        lifecycleScope.launch {
            viewModel.loginResult.collect { result ->
                result.onSuccess {
                    MessageDispatcher.navigate(CommonRoute.Main)
                    finish()
                }.onFailure { showError(it) }
            }
        }
        binding.root.post(LoginErrorRunnable(this))
    }

    /** 0: verification-code tab, 1: password tab. */
    fun selectLoginTab(position: Int) {
        viewModel.passwordVerify = position == 1
        binding.codeRow.visibility = if (position == 1) View.GONE else View.VISIBLE
        binding.passwordInput.visibility = if (position == 1) View.VISIBLE else View.GONE
        binding.codeTab.isSelected = position == 0
        binding.passwordTab.isSelected = position == 1
        resetInputErrors()
    }

    fun onRegisterClick(view: View) {
        MessageDispatcher.navigate(UserRoute.UserRegisterRoute.instance)
    }

    fun onForgotPasswordClick(view: View) {
        MessageDispatcher.navigate(UserRoute.UserForgetPasswordRoute.instance)
    }

    fun onSendCodeClicked() {
        if (viewModel.verificationCodeSendTime > 0L) return
        viewModel.sendVerificationCode(account, binding.accountInput.text.toString().trim())
    }

    /** The login once the agreement is given (LoginActionCallback 0): the terms view's action again. */
    fun login() {
        LoginTermsCallback(this).invoke(binding.termsView, binding.termsView.termsChecked)
    }

    /**
     * An empty field stops the login before any request; with [showError] its message (the one the
     * server gives for the same field) is shown.
     */
    fun validateInput(showError: Boolean): Boolean {
        val empty = when {
            binding.accountInput.text.isBlank() -> ErrorCodeMapper.ACCOUNT_EMPTY
            viewModel.passwordVerify && binding.passwordInput.text.isBlank() -> ErrorCodeMapper.PASSWORD_EMPTY
            !viewModel.passwordVerify && binding.verificationCodeInput.text.isBlank() -> ErrorCodeMapper.CODE_EMPTY
            else -> return true
        }
        if (showError) showError(ApiException(empty, ""))
        return false
    }

    /** The countdown of the code's 60 s resend window from [sendTime] (started by LoginCountdownTask). */
    fun startSendCodeCountdown(sendTime: Long): Job = lifecycleScope.launch {
        while (true) {
            val remaining = 60_000 - (System.currentTimeMillis() - sendTime)
            if (remaining <= 0) break
            binding.sendCodeText.text = "${(remaining + 999) / 1000}s"
            delay(1000)
        }
        viewModel.verificationCodeSendTime = 0L
        viewModel.verificationCodeRightTextResId = R.string.str120000000000094
        updateVerificationCodeRightText(R.string.str120000000000094)
    }

    fun updateVerificationCodeRightText(resId: Int) {
        binding.sendCodeText.setText(resId)
    }

    /** No second request while one is running. */
    fun updateLoginButtonState() {
        binding.termsView.actionEnabled = !viewModel.isLoading.value
    }

    private fun showError(error: Throwable) {
        if (error !is ApiException) {
            showToast(getString(R.string.shell_network_error))
            return
        }
        val resId = ErrorCodeMapper.toStringRes(error.code)
        val message = if (resId != 0) getString(resId) else error.message
        showToast(message)
        val codeTip = ErrorCodeMapper.codeErrorResId(error.code)
        if (codeTip != 0) {
            viewModel.verificationCodeTipVisible = true
            viewModel.verificationCodeTipResId = codeTip
        }
        binding.errorText.text = message
    }

    /** Tapping the action without the agreement asks for it first (kind 1: before a login). */
    fun showTermsError(kind: Int) {
        if (agreementDialog.isAdded) return
        agreementDialog.show(supportFragmentManager, "LoginAgreementDialog", this) {
            LoginResultHandler(this@LoginActivity, 0).invoke(this)
        }
    }

    /** The agreement dialog's confirm accepts the terms and signs in (LoginActionCallback 0). */
    fun onAgreementDialog(slot: DialogSlotBase<*>) {
        slot.onConfirm = {
            binding.termsView.termsChecked = true
            LoginActionCallback(this, 0).invoke()
        }
    }

    /** The agreement dialog (built once, by LoginLazyProvider 1). */
    fun createAgreementDialog(): CommonDialogFragment = CommonDialogFragment.create(
        titleRes = R.string.str100000000000237,
        content = getString(R.string.shell_terms_required),
        primaryTextRes = R.string.str100000000000071,
        secondaryTextRes = R.string.str100000000000270,
    )

    /** Environment names in Chinese for a Chinese interface ("zh", "zh-Hans"), else in English, as CountrySelectAdapter shows them. */
    fun useLocalCountryName(language: String): Boolean = language == "zh" || language == "zh-Hans"

    fun onInputChanged() {
        resetInputErrors()
    }

    fun resetInputErrors() {
        clearError()
    }

    /** The views show the view model's input state (the code tip). */
    fun refreshInputViews() {
        binding.errorText.text = if (viewModel.verificationCodeTipVisible && viewModel.verificationCodeTipResId != 0) {
            getString(viewModel.verificationCodeTipResId)
        } else null
    }

    fun clearError() {
        viewModel.verificationCodeTipVisible = false
        viewModel.verificationCodeTipResId = 0
        binding.errorText.text = null
    }

    fun showToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

}
