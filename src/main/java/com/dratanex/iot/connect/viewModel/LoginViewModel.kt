/*
 * Turns the sign-in screen's input into verification-code and login requests and reports each
 * outcome as a Result on a shared flow, with isLoading raised only around the repository call.
 * Screen choices are kept in the SavedStateHandle so they outlive recreation, while the flows hold
 * only transient state. Blank input is rejected locally with an ApiException carrying an
 * ErrorCodeMapper code and an empty message, before any request is built. Neither result flow
 * replays, so a result emitted while nothing collects is dropped.
 */
package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dratanex.care.domain.model.user.CodeScene
import com.dratanex.care.domain.model.user.LoginRequest
import com.dratanex.care.domain.model.user.LoginResult
import com.dratanex.care.domain.model.user.VerificationCodeRequest
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.care.domain.repo.MarkerRepository
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.viewmodel.BaseViewModel
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.utils.ErrorCodeMapper
import com.dratanex.network.client.ApiException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.core.annotation.KoinViewModel
import prefs.AppSettings
import savedstate.SavedStateDelegate

/**
 * Sign-in: a verification code sent to a phone (country "CN") or an email, then login by that
 * code or by password in the selected environment. A successful login stores the session (the
 * repository hands it to AuthManager).
 */
@KoinViewModel
class LoginViewModel(
    savedStateHandle: SavedStateHandle,
    private val authRepository: MarkerRepository,
    private val envRepository: EnvRepository,
    private val appSettings: AppSettings,
) : BaseViewModel(savedStateHandle) {

    /** True on the password tab, false on the verification-code tab. */
    var passwordVerify by SavedStateDelegate(savedStateHandle, false)
    var isAgree by SavedStateDelegate(savedStateHandle, false)
    /**
     * Epoch milliseconds of the last successful code send; it stays 0 until a send succeeds, and a
     * failed send leaves it unchanged.
     */
    var verificationCodeSendTime by SavedStateDelegate(savedStateHandle, 0L)
    var verificationCodeRightTextResId by SavedStateDelegate(savedStateHandle, R.string.str100000000000049)
    var verificationCodeTipVisible by SavedStateDelegate(savedStateHandle, false)
    var verificationCodeTipResId by SavedStateDelegate(savedStateHandle, 0)

    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    private val _verificationCodeResult = MutableSharedFlow<Result<Unit>>()
    val verificationCodeResult = _verificationCodeResult.asSharedFlow()

    private val _loginResult = MutableSharedFlow<Result<LoginResult>>()
    val loginResult = _loginResult.asSharedFlow()

    /** Accepting the terms on this screen records the consent. */
    fun setDratanexInformation() {
        appSettings.isAgreed = true
    }

    fun sendVerificationCode(countryCode: String, account: String) {
        viewModelScope.launchCoroutine {
            if (account.isBlank()) {
                _verificationCodeResult.emit(Result.failure(ApiException(ErrorCodeMapper.ACCOUNT_EMPTY, "")))
                return@launchCoroutine
            }
            _isLoading.value = true
            // Only the exact string "CN" picks the phone request; any other country code sends to
            // an email address, and that code is not passed on.
            val request = if (countryCode == "CN") {
                VerificationCodeRequest.Mobile(account, countryCode, CodeScene.LOGIN)
            } else {
                VerificationCodeRequest.Email(account, CodeScene.LOGIN)
            }
            val result = authRepository.sendVerificationCode(request)
            if (result.isSuccess) verificationCodeSendTime = System.currentTimeMillis()
            _isLoading.value = false
            _verificationCodeResult.emit(result)
        }
    }

    /**
     * The passwordVerify parameter shadows the saved-state property of the same name, so the
     * caller's argument, not the stored tab, decides which fields are checked and which request is
     * built.
     */
    fun loginByMobileOrEmail(countryCode: String, passwordVerify: Boolean, account: String, password: String, code: String, destroyFlag: Int) {
        viewModelScope.launchCoroutine {
            // An empty field never reaches the server: it fails with the code the server uses.
            val empty = when {
                account.isBlank() -> ErrorCodeMapper.ACCOUNT_EMPTY
                passwordVerify && password.isBlank() -> ErrorCodeMapper.PASSWORD_EMPTY
                !passwordVerify && code.isBlank() -> ErrorCodeMapper.CODE_EMPTY
                else -> 0
            }
            if (empty != 0) {
                _loginResult.emit(Result.failure(ApiException(empty, "")))
                return@launchCoroutine
            }
            // The selected environment is read once, at call time; with none selected the login
            // fails with IllegalStateException before isLoading is raised.
            val env = envRepository.select.value
                ?: return@launchCoroutine _loginResult.emit(Result.failure(IllegalStateException("no environment selected")))
            val mobile = countryCode == "CN"
            // For example, "CN" with passwordVerify false gives MobileCode(account, code, "CN"),
            // and "US" with passwordVerify true gives EmailPassword(account, password).
            val request = when {
                mobile && passwordVerify -> LoginRequest.MobilePassword(account, password, countryCode)
                mobile -> LoginRequest.MobileCode(account, code, countryCode)
                passwordVerify -> LoginRequest.EmailPassword(account, password)
                else -> LoginRequest.EmailCode(account, code)
            }
            _isLoading.value = true
            val result = authRepository.login(env, request, destroyFlag)
            _isLoading.value = false
            _loginResult.emit(result)
        }
    }
}
