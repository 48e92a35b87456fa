package com.dratanex.iot.connect.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import app.route.CommonRoute
import app.ui.binding.RegisterBinding
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.common.ext.collectStateInLifecycle
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.ui.dialog.EnvDialogController
import com.dratanex.iot.connect.viewModel.EnvViewModel
import com.dratanex.uikit.dialog.CommonDialogFragment
import linktext.buildLinkedText
import richtext.DialogTextItem
import com.dratanex.iot.connect.utils.ErrorCodeMapper
import com.dratanex.iot.connect.viewModel.RegisterViewModel
import com.dratanex.network.client.ApiException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.MessageDispatcher
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The register route (`/user/register`): a verification code to the phone (country CN) or email,
 * then the account is created with it and a password. On success the session is stored and the
 * main screen opens. The tree's glue classes (RegisterCountdownTask, RegisterTerms*,
 * RegisterActionCallback, ActivityLazyProvider, BaseCommonClickListener, BaseActivityClickListener) are
 * its callbacks.
 */
class RegisterActivity : BaseActivity() {
    val viewModel: RegisterViewModel by viewModel()
    val envViewModelLazy = viewModel<EnvViewModel>()
    private val envRepository: EnvRepository by inject()
    lateinit var binding: RegisterBinding

    @JvmField
    var countdownJob: Job? = null

    /** The environment sheet (ActivityLazyProvider 0). */
    val envDialogController by lazy { ActivityLazyProvider(this, 0).invoke() as EnvDialogController }

    /** The selected environment's country id: "CN" signs in by phone, any other by email. */
    val account: String get() = selectedCountryId
    val selectedCountryId: String get() = envRepository.select.value?.countryId.orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The HTTP client and the server line follow the selected environment (its appUrl).
        collectStateInLifecycle(envRepository.select) { env ->
            refreshCountryConfig()
            binding.envText.text = env?.let { getString(R.string.shell_env, it.country) }
        }
        binding.envText.setOnClickListener(BaseCommonClickListener(this, 4))
        binding.sendCodeText.setOnClickListener(BaseActivityClickListener(this, 5))
        binding.termsView.termsChecked = viewModel.isAgree
        binding.termsView.setTermsText(
            buildLinkedText(
                getString(R.string.shell_terms),
                listOf(
                    DialogTextItem(getString(R.string.str120000000000034), getColor(R.color.color_font_primary)) {
                        UserWebViewActivity.launch(this, 1, selectedCountryId, getString(R.string.str100000000000156))
                    },
                    DialogTextItem(getString(R.string.str120000000000033), getColor(R.color.color_font_primary)) { ActivityLazyProvider(this, 2).invoke() },
                    DialogTextItem(getString(R.string.str120000000000032), getColor(R.color.color_font_primary)) { RegisterActionCallback(this, 1).invoke() },
                )
            )
        )
        binding.termsView.setOnTermsCheckedChangeListener(RegisterTermsListener(this))
        binding.termsView.setOnActionClickListener(RegisterTermsCallback(this))
        binding.accountInput.doAfterTextChanged { onInputChanged() }
        binding.passwordInput.doAfterTextChanged { onInputChanged() }
        binding.verificationCodeInput.doAfterTextChanged { clearError() }
        binding.root.post(RegisterCountdownTask(this))

        lifecycleScope.launch {
            viewModel.verificationCodeResult.collect { result ->
                result.onSuccess {
                    showToast(getString(R.string.shell_code_sent))
                    RegisterCountdownTask(this@RegisterActivity).run()
                }.onFailure { showError(it) }
            }
        }
        lifecycleScope.launch {
            viewModel.registerResult.collect { result ->
                result.onSuccess {
                    // Clears the task so the login screen that opened registration goes too.
                    MessageDispatcher.navigate(CommonRoute.Main) { it.flag = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
                    finish()
                }.onFailure { showError(it) }
            }
        }
    }

    fun onSendCodeClicked() {
        if (viewModel.verificationCodeSendTime > 0L) return
        viewModel.sendVerificationCode(account, binding.accountInput.text.toString().trim())
    }

    /** The registration once the agreement is given: the terms view's action again. */
    fun register() {
        RegisterTermsCallback(this).invoke(binding.termsView, binding.termsView.termsChecked)
    }

    /**
     * An empty field stops the registration before any request; with [showError] its message (the
     * one the server gives for the same field) is shown.
     */
    fun validateInput(showError: Boolean): Boolean {
        val empty = when {
            binding.accountInput.text.isBlank() -> ErrorCodeMapper.ACCOUNT_EMPTY
            binding.verificationCodeInput.text.isBlank() -> ErrorCodeMapper.CODE_EMPTY
            binding.passwordInput.text.isBlank() -> ErrorCodeMapper.PASSWORD_EMPTY
            else -> return true
        }
        if (showError) showError(ApiException(empty, ""))
        return false
    }

    /** The countdown of the code's 60 s resend window from [sendTime] (started by RegisterCountdownTask). */
    fun startSendCodeCountdown(sendTime: Long): Job = lifecycleScope.launch {
        while (true) {
            val remaining = 60_000 - (System.currentTimeMillis() - sendTime)
            if (remaining <= 0) break
            binding.sendCodeText.text = "${(remaining + 999) / 1000}s"
            showVerificationCodeTip()
            delay(1000)
        }
        viewModel.verificationCodeSendTime = 0L
        viewModel.verificationCodeRightTextResId = R.string.str120000000000094
        updateVerificationCodeRightText(R.string.str120000000000094)
        showVerificationCodeTip()
    }

    /** The send-code text takes taps again once no code's window is open. */
    fun showVerificationCodeTip() {
        binding.sendCodeText.isEnabled = viewModel.verificationCodeSendTime <= 0L
    }

    /** Registering without the agreement asks for it first; confirming accepts the terms and registers. */
    fun showAgreementDialog() {
        val dialog = CommonDialogFragment.create(
            titleRes = R.string.str100000000000237,
            content = getString(R.string.shell_terms_required),
            primaryTextRes = R.string.str100000000000071,
            secondaryTextRes = R.string.str100000000000270,
        )
        dialog.show(supportFragmentManager, "RegisterAgreementDialog", this) {
            onConfirm = {
                this@RegisterActivity.binding.termsView.termsChecked = true
                RegisterActionCallback(this@RegisterActivity, 0).invoke()
            }
        }
    }

    /** Environment names in Chinese for a Chinese interface ("zh", "zh-Hans"), else in English, as CountrySelectAdapter shows them. */
    fun useLocalCountryName(language: String): Boolean = language == "zh" || language == "zh-Hans"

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
        binding.errorText.text = message
    }

    fun onInputChanged() {
        resetInputErrors()
    }

    fun resetInputErrors() {
        clearError()
    }

    fun clearError() {
        binding.errorText.text = null
    }

    fun showToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

}
