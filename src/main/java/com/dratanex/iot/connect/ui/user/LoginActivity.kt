package com.dratanex.iot.connect.ui.user

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import app.route.CommonRoute
import app.route.UserRoute
import app.ui.binding.LoginBinding
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.utils.ErrorCodeMapper
import com.dratanex.iot.connect.viewModel.LoginViewModel
import com.dratanex.network.client.ApiClientInitializer
import com.dratanex.network.client.ApiException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.MessageDispatcher
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import prefs.AppSettings

/**
 * The login route (`/user/login`): sign in with a verification code sent to a phone (country CN)
 * or an email, or with a password, in the selected environment; links to registration and the
 * forgotten-password screen. On success the session is stored and the main screen opens. Started
 * with an "errorCode" extra (a session that ended), it first shows that code's message.
 */
class LoginActivity : AppCompatActivity() {

    val viewModel: LoginViewModel by viewModel()
    private val envRepository: EnvRepository by inject()
    private val appSettings: AppSettings by inject()
    lateinit var binding: LoginBinding

    var countdownJob: Job? = null

    /** The selected environment's country id: "CN" signs in by phone, any other by email. */
    val account: String get() = selectedCountryId
    val selectedCountryId: String get() = envRepository.select.value?.countryId.orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The HTTP client follows the selected environment (its appUrl), as every screen does.
        envRepository.select.value?.let { env ->
            ApiClientInitializer.configure(env.countryId, appSettings.getCurrentLanguageOrDefault("zh-Hans"), env.appUrl)
            binding.envText.text = getString(R.string.shell_env, env.country)
        }
        binding.codeTab.setOnClickListener { selectLoginTab(0) }
        binding.passwordTab.setOnClickListener { selectLoginTab(1) }
        binding.sendCodeText.setOnClickListener { onSendCodeClicked() }
        binding.termsCheck.isChecked = viewModel.isAgree
        binding.termsCheck.setOnCheckedChangeListener { _, checked ->
            viewModel.isAgree = checked
            if (checked) viewModel.setDratanexInformation()
        }
        binding.actionButton.setOnClickListener { login() }
        binding.registerText.setOnClickListener { MessageDispatcher.navigate(UserRoute.UserRegisterRoute.instance) }
        binding.forgotPasswordText.setOnClickListener { MessageDispatcher.navigate(UserRoute.UserForgetPasswordRoute.instance) }
        binding.accountInput.doAfterTextChanged { onInputChanged() }
        binding.passwordInput.doAfterTextChanged { onInputChanged() }
        binding.verificationCodeInput.doAfterTextChanged { clearError() }
        selectLoginTab(if (viewModel.passwordVerify) 1 else 0)
        startSendCodeCountdown()

        lifecycleScope.launch {
            viewModel.verificationCodeResult.collect { result ->
                result.onSuccess {
                    showToast(getString(R.string.shell_code_sent))
                    startSendCodeCountdown()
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

    private fun onSendCodeClicked() {
        if (viewModel.verificationCodeSendTime > 0L) return
        viewModel.sendVerificationCode(account, binding.accountInput.text.toString().trim())
    }

    private fun login() {
        currentFocus?.let { hideSoftKeyboard(it) }
        if (!viewModel.isAgree) {
            showTermsError(1)
            return
        }
        viewModel.loginByMobileOrEmail(
            account,
            viewModel.passwordVerify,
            binding.accountInput.text.toString().trim(),
            binding.passwordInput.text.toString(),
            binding.verificationCodeInput.text.toString().trim(),
            0,
        )
    }

    /** 60 s after a code was sent the button offers a resend; until then it counts down. */
    fun startSendCodeCountdown() {
        val sendTime = viewModel.verificationCodeSendTime
        if (sendTime <= 0L) {
            updateVerificationCodeRightText(viewModel.verificationCodeRightTextResId)
            return
        }
        countdownJob?.cancel()
        countdownJob = lifecycleScope.launch {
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
    }

    fun updateVerificationCodeRightText(resId: Int) {
        binding.sendCodeText.setText(resId)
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

    fun showTermsError(kind: Int) {
        showToast(getString(R.string.shell_terms_required))
    }

    fun onInputChanged() {
        resetInputErrors()
    }

    fun resetInputErrors() {
        clearError()
    }

    fun clearError() {
        viewModel.verificationCodeTipVisible = false
        viewModel.verificationCodeTipResId = 0
        binding.errorText.text = null
    }

    fun showToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun hideSoftKeyboard(view: View) {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}
