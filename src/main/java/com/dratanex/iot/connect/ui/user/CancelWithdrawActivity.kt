/*
 * Runs a two-step, code-verified action whose kind comes from the "pageType" intent extra, matched
 * against the str100000000000137 or str100000000000159 strings. The first step shows a tip;
 * onBackClick then reveals the code input, and a later call submits the 6-digit code. Send-code
 * and submit results arrive as view-model effects. Send time, right-text label and input
 * visibility live in the view model, so a 60-second resend countdown can resume after the activity
 * is recreated.
 */
package com.dratanex.iot.connect.ui.user

import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import app.auth.AuthManager
import app.ui.binding.CancelAccountBinding
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.common.ext.collectEffectInLifecycle
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseTitleActivity
import com.dratanex.iot.connect.utils.ErrorCodeMapper
import com.dratanex.iot.connect.viewModel.CancelWithdrawViewModel
import com.dratanex.network.client.ApiException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext
import prefs.AppSettings

/**
 * 注销账号/撤回游客用户协议ui
 */
class CancelWithdrawActivity : BaseTitleActivity<CancelAccountBinding>() {

    /**
     * Holds the send time, right-text label and visibility flag that outlast activity recreation.
     */
    private val viewModel: CancelWithdrawViewModel by viewModel()
    /**
     * Cancelled before each new countdown so only one loop writes the right text, and again in
     * onDestroy.
     */
    private var countdownJob: Job? = null

    private var account: String? = null
    /**
     * Every branch compares this with two string resources. Any other value, including null, runs
     * none of the branches.
     */
    private var pageType: String? = null
    /** 是否处于输入验证码的第二步 */
    private var verificationCodeInputVisible = false

    override fun createSubBinding(): CancelAccountBinding {
        val binding =
            CancelAccountBinding.inflate(layoutInflater, null, false)
        return binding
    }

    override fun initData() {
        // On success, starts the 60-second countdown. On failure, shows a mapped or server
        // message.
        collectEffectInLifecycle(viewModel.verificationCodeResult) { result ->
            result.onSuccess {
                showToastShort(getString(R.string.str120000000000102))
                // The send time is stored before the loop starts, so initData can resume the
                // countdown after recreation.
                viewModel.verificationCodeSendTime = System.currentTimeMillis()
                viewModel.verificationCodeRightTextResId = R.string.str120000000000094
                
                // A local copy keeps the loop measuring against this send even after the
                // view-model field is reset to 0.
                val sendTime = viewModel.verificationCodeSendTime
                countdownJob?.cancel()
                countdownJob = lifecycleScope.launchCoroutine {
                    flow {
                        while (true) {
                            val timeDiff = System.currentTimeMillis() - sendTime
                            // For example, 12_500 ms after sending, this gives 47_500.
                            val remainingMs = 60_000L - timeDiff
                            emit(remainingMs)
                            // The first non-positive value is still emitted before breaking, so
                            // the collector runs its reset branch once.
                            if (remainingMs <= 0) break
                            delay(1000)
                        }
                    }.collect { remainingMs ->
                        if (remainingMs > 0) {
                            // Rounds up: 47_500 ms shows 48s, 1 ms shows 1s, and exactly 1_000 ms
                            // shows 1s.
                            val remainingSeconds = (remainingMs + 999) / 1000
                            getSubBinding().inputCode.setRightText("${remainingSeconds}s")
                            getSubBinding().inputCode.setRightTextDisabled(true)
                        } else {
                            // Clearing the send time stops a later initData from resuming a
                            // countdown that has already ended.
                            viewModel.verificationCodeSendTime = 0L
                            resetSendCodeButton(R.string.str120000000000094)
                            countdownJob = null
                        }
                    }
                }
            }
            result.onFailure {
                if (it is ApiException) {
                    // A resource id of 0 means the code has no mapping, so the exception message
                    // is shown instead.
                    if (ErrorCodeMapper.errorResId(it.code) != 0) {
                        showToastShort(getString(ErrorCodeMapper.errorResId(it.code)))
                    }else{
                        showToastShort(it.message)
                    }
                }  else {
                    // Errors that are not ApiException show one generic string.
                    showToastShort(getString(R.string.str100000000000051))
                }
            }
        }

        collectEffectInLifecycle(viewModel.destoryUserResult) {  result ->
            result.onSuccess {
                viewModel.verificationCodeSendTime=0L

                // The first page type clears app data and returns to login after its success
                // toast.
                if (pageType.equals(getString(R.string.str100000000000137))){
                    showToastShort(getString(R.string.str100000000000026))
                    val authManager: AuthManager = GlobalContext.get().get()
                    authManager.clearAppData()
                    logOutToLoginActivity()
                }else if (pageType.equals(getString(R.string.str100000000000159))){
                    showToastShort(getString(R.string.str100000000000312))
                   // The second page type also sets the visitor-agreement-required flag before
                   // clearing data and logging out.
                   val appSettings: AppSettings=GlobalContext.get().get()
                    appSettings.setVisitorAgreementRequired(true)

                    val authManager: AuthManager = GlobalContext.get().get()
                    authManager.clearAppData()

                    logOutToLoginActivity()
                }

            }
            result.onFailure {
                if (it is ApiException) {
                    if (ErrorCodeMapper.errorResId(it.code) != 0) {
                        showToastShort(getString(ErrorCodeMapper.errorResId(it.code)))
                    }else{
                        showToastShort(it.message)
                    }
                }  else {
                    showToastShort(getString(R.string.str100000000000051))
                }
            }
        }

        // 初始化恢复倒计时逻辑
        val lastSendTime = viewModel.verificationCodeSendTime
        // Uses the stored label id, so the text shown before recreation is restored.
        if (lastSendTime <= 0L) {
            // 没有发送过或者发送时间已清除
            resetSendCodeButton(viewModel.verificationCodeRightTextResId)
        } else {
            val timeDiff = System.currentTimeMillis() - lastSendTime
            val remainingMs = 60_000L - timeDiff
            
            // For example, a code sent 15 s ago leaves 45_000 ms, so the countdown resumes at 45s.
            if (remainingMs > 0) {
                // 倒计时在有效期内
                countdownJob?.cancel()
                countdownJob = lifecycleScope.launchCoroutine {
                    flow {
                        while (true) {
                            val diff = System.currentTimeMillis() - lastSendTime
                            val remainingMs = 60_000L - diff
                            emit(remainingMs)
                            if (remainingMs <= 0) break
                            delay(1000)
                        }
                    }.collect { remainingMs ->
                        if (remainingMs > 0) {
                            val remainingSeconds = (remainingMs + 999) / 1000
                            getSubBinding().inputCode.setRightText("${remainingSeconds}s")
                            getSubBinding().inputCode.setRightTextDisabled(true)
                        } else {
                            viewModel.verificationCodeSendTime = 0L
                            resetSendCodeButton(R.string.str120000000000094)
                            countdownJob = null
                        }
                    }
                }
            } else {
                // 倒计时已过期
                viewModel.verificationCodeSendTime = 0L
                // The window passed while the activity was away, so the state is cleared and
                // sending is enabled again.
                resetSendCodeButton(R.string.str120000000000094)
            }
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // Used both as the title and as the branch selector. It falls back to an empty title when
        // absent.
        pageType=intent.getStringExtra("pageType")
        setTitle(pageType?:"")
        refreshCountryConfig()
        // The call is only made on API level 35 and above, where it exists.
        if (android.os.Build.VERSION.SDK_INT >= 35) {
            getSubBinding().inputCode.getEditText().setLocalePreferredLineHeightForMinimumUsed(false)
        }


        // Caps input at six characters, matching the length checks in onBackClick and
        // updateVerificationCodeUi.
        getSubBinding().inputCode.getEditText().filters = arrayOf(InputFilter.LengthFilter(6))

        if (pageType.equals(getString(R.string.str100000000000137))){
            getSubBinding().tvCancelTip.text=getString(R.string.str100000000000268)
            getSubBinding().tvCancelTip.setTextColor(getColor(R.color.color_font_primary))
            getSubBinding().btnCancelAccount.text=getString(R.string.str100000000000137)
        }else if (pageType.equals(getString(R.string.str100000000000159))){
            getSubBinding().tvCancelTip.text=getString(R.string.str120000000000095)
            getSubBinding().tvCancelTip.setTextColor(getColor(R.color.color_font_secondary))
            getSubBinding().btnCancelAccount.text=getString(R.string.str100000000000138)
        }
        val authManager: AuthManager = GlobalContext.get().get()
        account = authManager.account
        authManager.userId

        val envRepository: EnvRepository=GlobalContext.get().get()
        // Falls back to an empty string when no selection or country id is available.
        countryCode = envRepository.select.value?.countryId?:""

        // The account is read from AuthManager just above.
        getSubBinding().tvPhoneEmail.text = getString(R.string.str120000000000096) + account
        // The label comes from the view model so it survives recreation, and initData may
        // overwrite it.
        getSubBinding().inputCode.setRightText(getString(viewModel.verificationCodeRightTextResId))
        
        getSubBinding().btnCancelAccount.setOnClickListener(ActivityNavClickListener(this, 0))
        getSubBinding().inputCode.setOnRightTextClickListener(ActivityBackClickListener(this, 0))
        // Each edit re-runs the length check that enables or disables the action button.
        getSubBinding().inputCode.setOnTextChangedListener { text ->
            updateVerificationCodeUi()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so views inflate with it.
        setTheme(R.style.Theme_MyApplication)
        super.onCreate(savedInstanceState)
    }

    /**
     * The first call only switches to the code-input step. Later calls submit the code for the
     * current page type.
     */
    fun onBackClick() {
        if (!verificationCodeInputVisible) {
            viewModel.isVerificationCodeInputVisible = true
            updateVerificationCodeUi()
            return
        }

        // Surrounding spaces are trimmed, and anything other than six characters returns without a
        // request or message.
        val code = getSubBinding().inputCode.getText().toString().trim()
        if (code.isBlank() || code.length != 6) {
            return
        }
        if (pageType.equals(getString(R.string.str100000000000137))){
            viewModel.destroyUser(code)
        }else if (pageType.equals(getString(R.string.str100000000000159))){
            viewModel.revokeConsent(code)
        }
    }

    fun onSendClick() {
        // A blank account shows a toast and sends no request.
        if (account!!.isBlank()) {
            showToastShort(getString(R.string.str120000000000000))
            return
        }

        if (pageType.equals(getString(R.string.str100000000000137))){
            viewModel.destoryUserSendCode()
        }else if (pageType.equals(getString(R.string.str100000000000159))){
            viewModel.revokeConsentSendCode()
        }
    }

    private fun updateVerificationCodeUi() {

        // Visibility follows the view-model flag, and the local field below mirrors it for
        // onBackClick.
        val isCodeInputVisible = viewModel.isVerificationCodeInputVisible
        getSubBinding().tvPhoneEmail.visibility = if (isCodeInputVisible) View.VISIBLE else View.GONE
        getSubBinding().inputCode.visibility = if (isCodeInputVisible) View.VISIBLE else View.GONE
        getSubBinding().tvCancelTip.visibility = if (isCodeInputVisible) View.GONE else View.VISIBLE

        val code: String = getSubBinding().inputCode.getText().toString()

        // On the tip step the button is always enabled, so it can advance to the code step.
        if (!viewModel.isVerificationCodeInputVisible) {
            verificationCodeInputVisible = false
            getSubBinding().btnCancelAccount.isEnabled = true
            return
        }

        verificationCodeInputVisible = true
        // On the code step the button is enabled only at exactly six characters.
        if (code.length != 6) {
            getSubBinding().btnCancelAccount.isEnabled = false
            return
        }

        getSubBinding().btnCancelAccount.isEnabled = true
    }

    /**
     * Stores the label id in the view model, re-enables the right text, and sets input state 0.
     */
    private fun resetSendCodeButton(@StringRes rightTextResId: Int) {
        viewModel.verificationCodeRightTextResId = rightTextResId
        getSubBinding().inputCode.setRightText(getString(rightTextResId))
        getSubBinding().inputCode.setRightTextDisabled(false)
        getSubBinding().inputCode.setInputState(0)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Reapplies visibility and button state from the view model after restored view state may
        // have overwritten them.
        updateVerificationCodeUi()
    }

    override fun onDestroy() {
        // The countdown is tied to lifecycleScope, and clearing the reference prevents reuse.
        countdownJob?.cancel()
        countdownJob = null
        super.onDestroy()
    }
}
