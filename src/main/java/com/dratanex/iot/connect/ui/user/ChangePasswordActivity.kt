/*
 * Runs the screen where the signed-in account changes its password using a verification code sent
 * to that account. initContent reads the account and selected country from Koin's global context
 * and collects two view-model result streams, one for sending the code and one for the password
 * change. It also restores the 60-second resend countdown from the send time held in the view
 * model, so a recreated screen resumes the remaining seconds. Only one countdown coroutine runs at
 * a time: countdownJob is cancelled before each new one starts and again on destroy.
 */
package com.dratanex.iot.connect.ui.user

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.auth.AuthManager
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.common.ext.collectEffectInLifecycle
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseTitleActivity
import com.dratanex.iot.connect.utils.ErrorCodeMapper
import com.dratanex.iot.connect.viewModel.ChangePasswordViewModel
import com.dratanex.network.client.ApiException
import databinding.ActivityChangePasswordBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext
import util.PasswordValidator

class ChangePasswordActivity : BaseTitleActivity<ActivityChangePasswordBinding>() {

    /**
     * The view model holds the code send time and the resend label resource, so both survive
     * activity recreation and drive the countdown restore in initContent.
     */
    val viewModel: ChangePasswordViewModel by viewModel()

    /**
     * Holds the running countdown coroutine; every start site cancels the previous job first, so
     * two countdowns never write the resend text at once.
     */
    @JvmField
    var countdownJob: Job? = null

    private var account: String? = null
    private var countryId: String? = null

    override fun createSubBinding(): ActivityChangePasswordBinding =
        ActivityChangePasswordBinding.inflate(layoutInflater)

    override fun initData() {}

    private fun setSubmitEnabled(password: String, code: String) {
        // Only checks that both fields are present; the real password and code rules are applied
        // in dispatchResetClick.
        getSubBinding().btnCompleteReset.isEnabled = password.isNotBlank() && code.isNotBlank()
    }

    private fun refreshSubmitState() {
        setSubmitEnabled(getSubBinding().inputPassword.getText().toString(), getSubBinding().inputCode.getText().toString())
    }

    fun resetResendCountdown(rightTextResId: Int) {
        viewModel.verificationCodeRightTextResId = rightTextResId
        getSubBinding().inputCode.setRightText(getString(rightTextResId))
        getSubBinding().inputCode.setRightTextDisabled(false)
        // An input state of 1 is left untouched; any other state is reset to 0 along with the
        // re-enabled resend text.
        if (getSubBinding().inputCode.getInputState() == 1) {
            return
        }
        getSubBinding().inputCode.setInputState(0)
    }

    override fun initContent(savedInstanceState: Bundle?) {
        setTitle(R.string.str100000000000278)

        refreshCountryConfig()

        // setLocalePreferredLineHeightForMinimumUsed exists only from API 35, hence the version
        // guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getSubBinding().inputCode.getEditText().setLocalePreferredLineHeightForMinimumUsed(false)
            getSubBinding().inputPassword.getEditText().setLocalePreferredLineHeightForMinimumUsed(false)
        }

        val authManager = GlobalContext.get().get<AuthManager>()
        account = authManager.account.orEmpty()
        authManager.userId
        // Falls back to an empty string when no country is selected, which dispatchResetClick
        // later rejects with a toast.
        val selectedCountryId = GlobalContext.get().get<EnvRepository>().select.value?.countryId.orEmpty()
        countryId = selectedCountryId
        // countryCode is not declared in this class; it gets the same id as countryId, and both
        // are checked before submitting.
        countryCode = selectedCountryId

        getSubBinding().tvPhoneEmail.text = getString(R.string.str120000000000096) + account

        //验证码
        collectEffectInLifecycle(viewModel.verificationCodeResult) { result ->
            result.onSuccess {
                //验证码发送时间戳
                viewModel.verificationCodeSendTime = System.currentTimeMillis()
                viewModel.verificationCodeRightTextResId = R.string.str120000000000094

                val timeStamp = viewModel.verificationCodeSendTime

                // A new send restarts the window from the fresh timestamp, so the old countdown
                // must stop first.
                countdownJob?.cancel()

                countdownJob = startSendCodeCountdown(timeStamp)
                showToastShort(getString(R.string.str120000000000102))
            }.onFailure { error ->
                when (error) {
                    is ApiException -> {
                        // A resource id of 0 means the code has no mapped message, so the server's
                        // own message is shown instead; showErrorByCode then marks the matching
                        // field.
                        if (ErrorCodeMapper.messageResId(error.code) != 0) {
                            showToastShort(getString(ErrorCodeMapper.messageResId(error.code)))
                        } else {
                            showToastShort(error.message)
                        }
                        showErrorByCode(error.code)
                    }
                    else -> {
                        showToastShort(getString(R.string.str100000000000051))
                    }
                }
            }
        }

        //修改密码请求结果
        collectEffectInLifecycle(viewModel.loginResult) { result ->
            result.onSuccess { data ->
                showToastShort(getString(R.string.str100000000000289))
                // Clearing the send time means the next visit starts with the resend text enabled.
                viewModel.verificationCodeSendTime = 0L
                // Stores the new token pair returned by the change before the screen closes.
                GlobalContext.get().get<AuthManager>().updateToken(data.token, data.refreshToken)
                finish()
            }.onFailure { error ->
                when (error) {
                    is ApiException -> {
                        if (ErrorCodeMapper.messageResId(error.code) != 0) {
                            showToastShort(getString(ErrorCodeMapper.messageResId(error.code)))
                        } else {
                            showToastShort(error.message)
                        }
                        showErrorByCode(error.code)
                    }
                    else -> {
                        showToastShort(getString(R.string.str100000000000051))
                    }
                }
            }
        }

        // Restores the countdown after a recreation. For example, a code sent 15.2 s ago leaves
        // 44800 ms, shown as (44800 + 999) / 1000 = 45, so "45s".
        getSubBinding().root.post {
            if (viewModel.verificationCodeSendTime > 0L) {
                val elapsed = System.currentTimeMillis() - viewModel.verificationCodeSendTime
                val remaining = (60 * 1000 - elapsed)
                if (remaining > 0L) {
                    // 还有剩余时间，显示剩余秒数
                    val seconds = (remaining + 999) / 1000 // 向上取整，避免出现0s
                    getSubBinding().inputCode.setRightText("${seconds}s")
                    getSubBinding().inputCode.setRightTextDisabled(true)
                    countdownJob?.cancel()
                    countdownJob = startSendCodeCountdown(viewModel.verificationCodeSendTime)
                } else {
                    // The window has already expired, so the stored time is cleared and the resend
                    // text is restored.
                    viewModel.verificationCodeSendTime = 0L
                    resetResendCountdown(R.string.str120000000000094)
                }
            } else {
                viewModel.verificationCodeSendTime = 0L
                getSubBinding().inputCode.setRightText(getString(R.string.str120000000000094))
                getSubBinding().inputCode.setRightTextDisabled(false)
            }
        }

        getSubBinding().inputPassword.setOnRightIconClickListener(BaseCommonClickListener(this, 0))

        getSubBinding().inputCode.setOnRightTextClickListener(ActivityActionClickListener(this, 0))

        getSubBinding().btnCompleteReset.setOnClickListener(BaseCommonActivityClickListener(this, 1))

        getSubBinding().inputPassword.setOnTextChangedListener { refreshSubmitState() }

        getSubBinding().inputCode.setOnTextChangedListener { refreshSubmitState() }
        refreshSubmitState()
        // Runs before the posted block, so the resend text is already disabled during an open
        // window until the seconds are filled in.
        val verificationCodeSendTime = viewModel.verificationCodeSendTime
        getSubBinding().inputCode.setRightTextDisabled(
            verificationCodeSendTime > 0L &&
                    (60 * 1000 - (System.currentTimeMillis() - verificationCodeSendTime)) > 0L
        )
        getSubBinding().inputCode.setInputState(0)
    }

    fun onPasswordToggleClick(view: View) {
        // The icon shows the new state: a password that was hidden becomes visible and gets the
        // visible_true icon.
        val hidden = getSubBinding().inputPassword.isPasswordHide()
        getSubBinding().inputPassword.setPasswordHide(!hidden)
        getSubBinding().inputPassword.setRightIconRes(if (!hidden) R.drawable.ic_uikit_visible_false else R.drawable.ic_uikit_visible_true)
    }

    fun onSendCodeClick(view: View) {
        // account is set to a non-null value in initContent, so the assertion holds after the
        // content is set up; a blank account only shows a toast.
        if (account!!.isNotBlank()) {
            viewModel.updatePwdSendMobileEMailCode(countryCode, account!!)
        } else {
            showToastShort(getString(R.string.str120000000000000))
        }
    }

    /**
     * Runs the password check and then the country and code checks, marking each failing field.
     * When the country is blank, the code is not checked.
     */
    fun dispatchResetClick(view: View) {
        this.currentFocus?.apply {
            hideSoftKeyboard()
        }
        var inputSubmit = true
        // Both values are trimmed, so surrounding spaces are neither validated nor submitted.
        val password = getSubBinding().inputPassword.getText().toString().trim()
        val verificationCode = getSubBinding().inputCode.getText().toString().trim()

        // 密码验证
        val passwordValid = PasswordValidator.isValidPassword(password)
        if (!passwordValid) {
            getSubBinding().inputPassword.showError(
                getString(if (password.isBlank()) R.string.str100000000000281 else R.string.str100000000000131)
            )
        }
        inputSubmit = passwordValid
        if (!passwordValid) {
            inputSubmit = false
        }
        if (passwordValid) {
            getSubBinding().inputPassword.setInputState(0)
        }

        // countryCode is tested first, so countryId is dereferenced only when countryCode is not
        // blank.
        if (countryCode.isBlank() || countryId!!.isBlank()) {
            showToastShort(getString(R.string.str120000000000091))
            inputSubmit = false
        } else {
            // 验证码不能为空
            val codeBlank = verificationCode.isBlank()
            if (codeBlank) {
                getSubBinding().inputCode.showError(getString(R.string.str100000000000038))
            }
            if (!codeBlank) {
                getSubBinding().inputCode.setInputState(0)
            }
            if (codeBlank) {
                inputSubmit = false
            }
        }

        // 所有验证通过，提交修改密码
        if (inputSubmit) {
            // Called only when every check passed; the result arrives through loginResult.
            viewModel.mobileEMailUpdatePassword(countryCode, verificationCode, password)
        }
    }

    /**
     * When a code maps to both a password message and a code message, only the password field
     * shows its error.
     */
    private fun showErrorByCode(code: Int) {
        val passwordError = ErrorCodeMapper.passwordErrorResId(code)
        val codeError = ErrorCodeMapper.codeErrorResId(code)
        when {
            passwordError != 0 -> getSubBinding().inputPassword.showError(getString(passwordError))
            codeError != 0 -> getSubBinding().inputCode.showError(getString(codeError))
        }
    }

    /** The 60 s resend countdown measured from [timeStamp], the code's send time. */
    fun startSendCodeCountdown(timeStamp: Long): Job = lifecycleScope.launchCoroutine {
        // Each tick recomputes the remaining time from the wall clock rather than counting down,
        // so delay drift does not build up. The flow ends after it emits the first non-positive
        // value. For example, a send 60 s or more ago emits once and then resets.
        flow {
            while (true) {
                val leftTime = 60 * 1000 - (System.currentTimeMillis() - timeStamp)
                emit(leftTime)
                if (leftTime <= 0) {
                    break
                }
                delay(1000)
            }
        }.collect { leftTime ->
            if (leftTime > 0) {
                // Rounds up, so 1500 ms shows "2s" and 1 ms shows "1s", never "0s".
                val sec = (leftTime + 999) / 1000
                getSubBinding().inputCode.setRightText("${sec}s")
                getSubBinding().inputCode.setRightTextDisabled(true)
                if (getSubBinding().inputCode.getInputState() != 1) {
                    getSubBinding().inputCode.setInputState(0)
                }
            } else {
                // The window is over: the send time is cleared, the resend text is restored, and
                // the finished job is dropped.
                viewModel.verificationCodeSendTime = 0L
                resetResendCountdown(R.string.str120000000000094)
                countdownJob = null
            }
        }
    }

    companion object {
        /** The resend text stays disabled while a code's 60 s window is open. */
        @JvmStatic
        fun updateSendCodeButton(activity: ChangePasswordActivity) {
            // Tests only whether a send time is recorded; the countdown clears it to 0 when the
            // window ends, which re-enables the text.
            activity.getSubBinding().inputCode.setRightTextDisabled(activity.viewModel.verificationCodeSendTime > 0L)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any countdown and drops the reference, so the job does not outlive the activity.
        countdownJob?.cancel()
        countdownJob = null
    }
}
