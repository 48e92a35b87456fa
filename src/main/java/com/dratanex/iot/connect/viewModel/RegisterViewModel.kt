/*
 * Results come out through two hot shared flows, one for the code request and one for
 * registration. Blank input is turned into an ApiException carrying an ErrorCodeMapper code, so no
 * network call is made for it. The agreement flag, the code send time and the code button text
 * live in the SavedStateHandle, so they survive process recreation.
 */
package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dratanex.care.domain.model.user.CodeScene
import com.dratanex.care.domain.model.user.LoginResult
import com.dratanex.care.domain.model.user.RegisterRequest
import com.dratanex.care.domain.model.user.VerificationCodeRequest
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.care.domain.repo.MarkerRepository
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.viewmodel.BaseViewModel
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.utils.ErrorCodeMapper
import com.dratanex.network.client.ApiException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.koin.core.annotation.KoinViewModel
import prefs.AppSettings
import savedstate.SavedStateDelegate

/**
 * Registration: a verification code sent to the phone (country "CN") or email, then the account
 * is created with that code and a password; the server signs it in, and the session is stored.
 */
@KoinViewModel
class RegisterViewModel(
    savedStateHandle: SavedStateHandle,
    private val authRepository: MarkerRepository,
    private val envRepository: EnvRepository,
    private val appSettings: AppSettings,
) : BaseViewModel(savedStateHandle) {

    var isAgree by SavedStateDelegate(savedStateHandle, false)
    var verificationCodeSendTime by SavedStateDelegate(savedStateHandle, 0L)
    var verificationCodeRightTextResId by SavedStateDelegate(savedStateHandle, R.string.str100000000000049)

    /**
     * With no replay, an emit reaches only collectors that are already subscribed, so a result
     * emitted while the screen is not collecting is lost.
     */
    private val _verificationCodeResult = MutableSharedFlow<Result<Unit>>()
    val verificationCodeResult = _verificationCodeResult.asSharedFlow()

    private val _registerResult = MutableSharedFlow<Result<LoginResult>>()
    val registerResult = _registerResult.asSharedFlow()

    /**
     * This writes the app-wide agreement setting and leaves the saved isAgree field unchanged.
     */
    fun setDratanexInformation() {
        appSettings.isAgreed = true
    }

    fun sendVerificationCode(countryCode: String, account: String) {
        viewModelScope.launchCoroutine {
            if (account.isBlank()) {
                _verificationCodeResult.emit(Result.failure(ApiException(ErrorCodeMapper.ACCOUNT_EMPTY, "")))
                return@launchCoroutine
            }
            // Only the exact string "CN" picks a mobile code. Any other value, including an empty
            // one, sends an email code, and that email request does not carry the country code.
            val request = if (countryCode == "CN") {
                VerificationCodeRequest.Mobile(account, countryCode, CodeScene.REGISTER)
            } else {
                VerificationCodeRequest.Email(account, CodeScene.REGISTER)
            }
            val result = authRepository.sendVerificationCode(request)
            // A failed request leaves the previous send time as it was, which is 0 if no code has
            // been sent yet.
            if (result.isSuccess) verificationCodeSendTime = System.currentTimeMillis()
            _verificationCodeResult.emit(result)
        }
    }

    fun registerMobileEmail(countryCode: String, account: String, code: String, password: String) {
        viewModelScope.launchCoroutine {
            // The first blank field wins, so a blank account and a blank code report
            // ACCOUNT_EMPTY. The value 0 means no field is blank.
            val empty = when {
                account.isBlank() -> ErrorCodeMapper.ACCOUNT_EMPTY
                code.isBlank() -> ErrorCodeMapper.CODE_EMPTY
                password.isBlank() -> ErrorCodeMapper.PASSWORD_EMPTY
                else -> 0
            }
            if (empty != 0) {
                _registerResult.emit(Result.failure(ApiException(empty, "")))
                return@launchCoroutine
            }
            // Without a selected environment, a failure is emitted and no request is sent.
            val env = envRepository.select.value
                ?: return@launchCoroutine _registerResult.emit(Result.failure(IllegalStateException("no environment selected")))
            val request = if (countryCode == "CN") {
                RegisterRequest.Mobile(account, code, password, countryCode)
            } else {
                // The email request still carries countryCode here, unlike the verification code
                // request.
                RegisterRequest.Email(account, code, password, countryCode)
            }
            _registerResult.emit(authRepository.register(env, request))
        }
    }
}
