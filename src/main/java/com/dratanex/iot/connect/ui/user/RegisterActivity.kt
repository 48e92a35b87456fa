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
import app.ui.binding.RegisterBinding
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.utils.ErrorCodeMapper
import com.dratanex.iot.connect.viewModel.RegisterViewModel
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
 * The register route (`/user/register`): a verification code to the phone (country CN) or email,
 * then the account is created with it and a password. On success the session is stored and the
 * main screen opens.
 */
class RegisterActivity : AppCompatActivity() {
    val viewModel: RegisterViewModel by viewModel()
    private val envRepository: EnvRepository by inject()
    private val appSettings: AppSettings by inject()
    lateinit var binding: RegisterBinding

    var countdownJob: Job? = null

    /** The selected environment's country id: "CN" signs in by phone, any other by email. */
    val account: String get() = selectedCountryId
    val selectedCountryId: String get() = envRepository.select.value?.countryId.orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The HTTP client follows the selected environment (its appUrl), as every screen does.
        envRepository.select.value?.let { env ->
            ApiClientInitializer.configure(env.countryId, appSettings.getCurrentLanguageOrDefault("zh-Hans"), env.appUrl)
            binding.envText.text = getString(R.string.shell_env, env.country)
        }
        binding.sendCodeText.setOnClickListener { onSendCodeClicked() }
        binding.termsCheck.isChecked = viewModel.isAgree
        binding.termsCheck.setOnCheckedChangeListener { _, checked ->
            viewModel.isAgree = checked
            if (checked) viewModel.setDratanexInformation()
        }
        binding.actionButton.setOnClickListener { register() }
        binding.accountInput.doAfterTextChanged { onInputChanged() }
        binding.passwordInput.doAfterTextChanged { onInputChanged() }
        binding.verificationCodeInput.doAfterTextChanged { clearError() }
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
            viewModel.registerResult.collect { result ->
                result.onSuccess {
                    MessageDispatcher.navigate(CommonRoute.Main)
                    finish()
                }.onFailure { showError(it) }
            }
        }
    }

    private fun onSendCodeClicked() {
        if (viewModel.verificationCodeSendTime > 0L) return
        viewModel.sendVerificationCode(account, binding.accountInput.text.toString().trim())
    }

    private fun register() {
        currentFocus?.let { hideSoftKeyboard(it) }
        if (!viewModel.isAgree) {
            showTermsError(1)
            return
        }
        viewModel.registerMobileEmail(
            account,
            binding.accountInput.text.toString().trim(),
            binding.verificationCodeInput.text.toString().trim(),
            binding.passwordInput.text.toString().trim(),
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
        binding.errorText.text = null
    }

    fun showToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun hideSoftKeyboard(view: View) {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}
