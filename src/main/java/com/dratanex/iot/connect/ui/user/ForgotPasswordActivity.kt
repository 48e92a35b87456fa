/*
 * Drives a password-reset screen: the user enters an account, requests a verification code and
 * submits a new password. Field error flags, tip resource ids and the code send time are kept in
 * ForgotPasswordViewModel, and the activity redraws the fields from them, so the same state can be
 * shown again in onRestoreInstanceState. onSendCodeClicked and onResetClicked validate the inputs
 * locally, then call view-model requests whose Result effects are collected in initData. Success
 * either starts a 60-second resend countdown or closes the screen; failure maps server error codes
 * to toasts and field tips. The account format, hint and keyboard follow countryCode, which is
 * refreshed in onResume.
 */
package com.dratanex.iot.connect.ui.user

import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dratanex.common.ext.collectEffectInLifecycle
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseTitleActivity
import com.dratanex.iot.connect.databinding.ActivityForgotPasswordBinding
import com.dratanex.iot.connect.utils.ErrorCodeMapper
import com.dratanex.iot.connect.viewModel.ForgotPasswordViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import org.koin.androidx.viewmodel.ext.android.viewModel
import util.PasswordValidator

class ForgotPasswordActivity : BaseTitleActivity<ActivityForgotPasswordBinding>() {

    val viewModel: ForgotPasswordViewModel by viewModel()
    /**
     * Holds the running resend countdown so a new send can cancel it and onDestroy can stop it;
     * the countdown sets it back to null when it reaches zero.
     */
    @JvmField
    var countdownJob: kotlinx.coroutines.Job? = null
    var restoringState: Boolean = false

    override fun createSubBinding(): ActivityForgotPasswordBinding = ActivityForgotPasswordBinding.inflate(layoutInflater)

    override fun initData() {
        observeLoading(viewModel.isLoading)
        //验证码
        collectEffectInLifecycle(viewModel.verificationCodeResult) { result ->
            result.onSuccess { 
                showToastShort(getString(R.string.str120000000000102))
                // The send time is stored in the view model so that onSendCodeClicked and
                // showVerificationCodeTip can work out the remaining wait from it without the job.
                viewModel.verificationCodeSendTime = System.currentTimeMillis()
                viewModel.verificationCodeRightTextResId = R.string.str120000000000094
                val startTime = viewModel.verificationCodeSendTime
                // Any earlier countdown is cancelled first, so only one coroutine writes the right
                // text of the code field at a time.
                countdownJob?.cancel()
                countdownJob = startSendCodeCountdown(startTime)
            }
            result.onFailure { e ->
                // 统一处理错误信息
                when (e) {
                    is com.dratanex.network.client.ApiException -> {
                        // 检查是否在错误码映射中
                        if (ErrorCodeMapper.getErrorMessageResId(e.code) != 0) {
                            val errorMessage = getString(ErrorCodeMapper.getErrorMessageResId(e.code))
                            showToastShort(errorMessage)
                        } else {
                            // 如果不在映射中，显示服务器返回的错误消息
                            showToastShort(e.message)
                        }
                        // Besides the toast, the same code may also flag the password or code
                        // field.
                        showErrorByCode(e.code)
                    }

                    else -> {
                        showToastShort(getString(R.string.str100000000000051))
                    }
                }
            }
        }
        //重置密码
        collectEffectInLifecycle(viewModel.findPassWordResult) { result ->
            result.onSuccess { 
                showToastShort(getString(R.string.str100000000000289))
                // Clearing the send time means no resend wait is carried over once the reset has
                // succeeded.
                viewModel.verificationCodeSendTime = 0L
                finish()
            }
            result.onFailure { e ->
                // 统一处理错误信息
                when (e) {
                    is com.dratanex.network.client.ApiException -> {
                        // 检查是否在错误码映射中
                        if (ErrorCodeMapper.getErrorMessageResId(e.code) != 0) {
                            val errorMessage = getString(ErrorCodeMapper.getErrorMessageResId(e.code))
                            showToastShort(errorMessage)
                        } else {
                            // 如果不在映射中，显示服务器返回的错误消息
                            showToastShort(e.message)
                        }
                        showErrorByCode(e.code)
                    }

                    else -> {
                        showToastShort(getString(R.string.str100000000000051))
                    }
                }
            }
        }
        // Posting to the root view queues the task on the UI thread, so it runs after the current
        // layout pass rather than during initData.
        getSubBinding().root.post(ForgotPasswordCountdownTask(this))
    }

    /** The 60 s resend countdown from [startTime] (the code's send time), on the code field's right text. */
    fun startSendCodeCountdown(startTime: Long): kotlinx.coroutines.Job =
        lifecycleScope.launchCoroutine {
            flow {
                while (true) {
                    // Elapsed time is measured from the send time, not from when the job starts.
                    // After a restart 15 s after sending, the first value is 45000. The value can
                    // drop below zero if a delay runs long.
                    val remainingTime = 60000 - (System.currentTimeMillis() - startTime)
                    emit(remainingTime)

                    // One value of zero or less is still emitted before the loop ends, so the
                    // collector always gets the reset branch.
                    if (remainingTime <= 0) break

                    delay(1000)
                }
            }.collect { remaining ->
                if (remaining > 0) {
                    // 向上取整为剩余秒数
                    val seconds = (remaining + 999) / 1000
                    getSubBinding().inputCode.setRightText("${seconds}s")
                    showVerificationCodeTip()
                } else {
                    // When the wait ends, the view-model state and the label are reset together,
                    // so a later redraw matches what is on screen.
                    viewModel.verificationCodeSendTime = 0L
                    viewModel.verificationCodeRightTextResId = R.string.str120000000000094
                    getSubBinding().inputCode.setRightText(getString(R.string.str120000000000094))
                    showVerificationCodeTip()
                    countdownJob = null
                }
            }
        }

    override fun initContent(savedInstanceState: Bundle?) {
        title = getString(R.string.str100000000000288)

        // Android 15 Style
        if (android.os.Build.VERSION.SDK_INT >= 35) {
            getSubBinding().inputUser.getEditText().setLocalePreferredLineHeightForMinimumUsed(false)
            getSubBinding().inputCode.getEditText().setLocalePreferredLineHeightForMinimumUsed(false)
            getSubBinding().inputPassword.getEditText().setLocalePreferredLineHeightForMinimumUsed(false)
        }

        getSubBinding().inputPassword.setOnRightIconClickListener(BaseCommonActivityClickListener(this, 2))
        getSubBinding().inputCode.setOnRightTextClickListener(BaseCommonClickListener(this, 1))
        getSubBinding().btnCompleteReset.setOnClickListener(ActivityRouteClickListener(this, 1))
        // The reset button is only enabled when all three trimmed fields are non-blank. It is
        // rechecked whenever the account or the password changes.
        getSubBinding().inputUser.setOnTextChangedListener {
            updateResetButton(
                getSubBinding().inputUser.getText().toString().trim(),
                getSubBinding().inputPassword.getText().toString().trim(),
                getSubBinding().inputCode.getText().toString().trim()
            )
        }
        getSubBinding().inputPassword.setOnTextChangedListener {
            updateResetButton(
                getSubBinding().inputUser.getText().toString().trim(),
                getSubBinding().inputPassword.getText().toString().trim(),
                getSubBinding().inputCode.getText().toString().trim()
            )
        }
        getSubBinding().inputCode.setOnTextChangedListener { ActivityValueHandler(this, 2)(it) }
    }
    private fun showAccountTip() {
        // Until a validation has run, the field is left untouched, so no error shows before the
        // user acts. A tip id of 0 gives an empty error text.
        if (!viewModel.isAccountValidationApplied) return
        if (viewModel.isAccountInputError) {
            getSubBinding().inputUser.showError(if (viewModel.accountTipResId != 0) getString(viewModel.accountTipResId) else "")
        }
        else {
            getSubBinding().inputUser.setInputState(0)
        }
    }

    private fun showPasswordTip() {
        if (!viewModel.isPasswordValidationApplied) return
        if (viewModel.isPasswordInputError) {
            getSubBinding().inputPassword.showError(if (viewModel.passwordTipResId != 0) getString(viewModel.passwordTipResId) else "")
        }
        else {
            getSubBinding().inputPassword.setInputState(0)
        }
    }

    fun showVerificationCodeTip() {
        val codeInput = getSubBinding().inputCode
        // The right text stays disabled while a send time is set and less than 60 s have passed.
        // For example, a send 10 s ago leaves 50000 ms, so it stays disabled.
        codeInput.setRightTextDisabled(
            viewModel.verificationCodeSendTime > 0 &&
                    60_000 - (System.currentTimeMillis() - viewModel.verificationCodeSendTime) > 0
        )
        if (viewModel.isVerificationCodeTipVisible) {
            codeInput.showError(
                if (viewModel.verificationCodeTipResId != 0) getString(viewModel.verificationCodeTipResId) else ""
            )
        } else {
            codeInput.setInputState(0)
        }
    }

    fun updateResetButton(account: String, password: String, code: String) {
        // The result is stored in the view model so that onRestoreInstanceState can enable the
        // button again without reading the fields.
        viewModel.isResetEnabled = account.isNotBlank() && password.isNotBlank() && code.isNotBlank()
        getSubBinding().btnCompleteReset.isEnabled = viewModel.isResetEnabled
    }

    private fun showErrorByCode(s: Int) {
        val codeTipResId = ErrorCodeMapper.getPasswordTipResId(s)
        val accountTipResId = ErrorCodeMapper.getVerificationCodeTipResId(s)

        // The password tip takes priority: if the code maps to both kinds of tip, only the
        // password field is flagged.
        when {
            codeTipResId != 0 -> {
                viewModel.isPasswordValidationApplied = true
                viewModel.isPasswordInputError = true
                viewModel.passwordTipResId = codeTipResId
                showPasswordTip()
            }

            accountTipResId != 0 -> {
                viewModel.isVerificationCodeTipVisible = true
                viewModel.verificationCodeTipResId = accountTipResId
                showVerificationCodeTip()
            }

            else -> {
                // no-op
            }
        }
    }

    /**
     * Checks the fields in order (account, then code, then password) and returns false at the
     * first failure. Tips for the fields after a failure are not refreshed. With false, only the
     * account is checked, which is what sending a code needs.
     */
    private fun validateInputs(needCheckOtherParams: Boolean): Boolean {
        val account = getSubBinding().inputUser.getText().toString().trim()
        val password = getSubBinding().inputPassword.getText().toString().trim()
        val code = getSubBinding().inputCode.getText().toString().trim()

        val valid = if (countryCode == "CN") {
            // Eleven digits starting with 1 and a second digit from 3 to 9: "13812345678" passes
            // and "12812345678" fails.
            Regex("^1[3-9]\\d{9}$").matches(account).also { valid ->
                viewModel.isAccountValidationApplied = true
                viewModel.isAccountInputError = !valid
                viewModel.accountTipResId = if (valid) {
                    0
                } else if (account.isBlank()) {
                    R.string.str100000000000269
                } else {
                    R.string.str100000000000132
                }
                showAccountTip()
            }
        } else {
            Regex("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$").matches(account).also { valid ->
                viewModel.isAccountValidationApplied = true
                viewModel.isAccountInputError = !valid
                viewModel.accountTipResId = if (valid) {
                    0
                } else if (account.isBlank()) {
                    R.string.str100000000000269
                } else {
                    R.string.str199999999200019
                }
                showAccountTip()
            }
        }

        if (!valid) {
            return false
        }

        if (needCheckOtherParams){
            val codeBlank = code.isBlank()
            // The code is only checked for being non-blank here; its value is checked by the
            // server.
            viewModel.isVerificationCodeTipVisible = codeBlank
            viewModel.verificationCodeTipResId = if (codeBlank) {
                R.string.str100000000000038
            } else {
                0
            }
            showVerificationCodeTip()

            if (codeBlank) {
                return false
            }
        }

        if (needCheckOtherParams){
            // PasswordValidator decides what counts as valid. A blank password still gets its own
            // tip before the general one.
            val pwValid = PasswordValidator.isValidPassword(password)
            viewModel.isPasswordValidationApplied = true
            viewModel.isPasswordInputError = !pwValid
            viewModel.passwordTipResId = if (pwValid) {
                0
            } else if (password.isBlank()) {
                R.string.str100000000000281
            } else {
                R.string.str100000000000131
            }
            showPasswordTip()
            if (!pwValid) return false
        }

        return true
    }

    fun onPasswordToggleClicked(view: View) {
                // When the text is hidden, it is shown and the icon set to visible_true; otherwise
                // the text is hidden and the icon set to visible_false.
                val hide = getSubBinding().inputPassword.isPasswordHide()
        getSubBinding().inputPassword.setPasswordHide(!hide)
        getSubBinding().inputPassword.setRightIconRes(if (hide) R.drawable.ic_uikit_visible_true else R.drawable.ic_uikit_visible_false)
    }

    fun onSendCodeClicked(view: View) {
        val lastSend = viewModel.verificationCodeSendTime
        // With no send time recorded (0), the remaining wait is 0 and the send goes ahead. Taps
        // during the 60 s window are ignored.
        val remainingTime = if (lastSend > 0) {
            60000 - (System.currentTimeMillis() - lastSend)
        } else 0L
        if (remainingTime > 0) {
            return
        }
        if(!validateInputs(false)) return
                val account = getSubBinding().inputUser.getText().toString().trim()
        val countryCode = countryCode
        viewModel.findPwdSendMobileEmailCode(countryCode, account)
    }

    fun onResetClicked(view: View) {
        // The full validation runs before the request, so the view model only receives non-blank
        // code and password values and a well-formed account.
        if (!validateInputs(true)) return
                val account = getSubBinding().inputUser.getText().toString().trim()
        val code = getSubBinding().inputCode.getText().toString().trim()
        val password = getSubBinding().inputPassword.getText().toString().trim()
        val countryCode = countryCode
        viewModel.findPasswordMobileEmail(countryCode, account, code, password)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so that it is in place before any views are
        // inflated.
        setTheme(R.style.Theme_MyApplication)
        // Set before super.onCreate so it is already true while the base class restores state;
        // onRestoreInstanceState clears it.
        restoringState = savedInstanceState != null
        super.onCreate(savedInstanceState)
        observeLoading(viewModel.isLoading)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // The finally block clears restoringState even if restoring in the superclass throws.
        try {
            super.onRestoreInstanceState(savedInstanceState)
        } finally {
            restoringState = false
        }

        // The view model outlives configuration changes, so its flags are redrawn onto the new
        // views.
        showAccountTip()
        showPasswordTip()
        showVerificationCodeTip()
        getSubBinding().btnCompleteReset.isEnabled = viewModel.isResetEnabled
    }

    override fun onDestroy() {
        // Stops the countdown so it does not keep writing to this activity's binding once it is
        // destroyed.
        countdownJob?.cancel()
        countdownJob = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // 根据国家更新账号输入框的提示和输入类型
        refreshCountryConfig() // 刷新全局国家配置
        if (countryCode == "CN") {
            getSubBinding().inputUser.setHint(getString(R.string.str100000000000285)) // 中国手机号
            // Chinese accounts are phone numbers and get a numeric keyboard; everywhere else the
            // account is an email address typed as text.
            getSubBinding().inputUser.setInputType(InputType.TYPE_CLASS_NUMBER)
        } else {
            getSubBinding().inputUser.setHint(getString(R.string.str100000000000139)) // 海外邮箱
            getSubBinding().inputUser.setInputType(InputType.TYPE_CLASS_TEXT)
        }
    }


}
