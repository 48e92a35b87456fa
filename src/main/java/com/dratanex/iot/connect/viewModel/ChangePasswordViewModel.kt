/*
 * Changes the signed-in account's password in two steps. First updatePwdSendMobileEMailCode asks
 * the repository to send a code, then mobileEMailUpdatePassword submits that code with the new
 * password. Each step runs its call on Dispatchers.IO and emits the Result to a shared flow
 * without replay, so a result emitted while nothing collects is dropped. The code send time and
 * button text are kept in the SavedStateHandle.
 */
package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dratanex.care.domain.model.user.LoginResult
import com.dratanex.care.repo.impl.UserRepositoryImpl
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.viewmodel.BaseViewModel
import com.dratanex.iot.connect.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext
import savedstate.SavedStateDelegate

/**
 * Change password of the signed-in account: the code goes to the account's phone (CN) or mail,
 * then the new password is set with it. Written from ChangePasswordActivity's calls.
 */
class ChangePasswordViewModel(savedStateHandle: SavedStateHandle) : BaseViewModel(savedStateHandle) {

    var verificationCodeSendTime by SavedStateDelegate(savedStateHandle, 0L)
    var verificationCodeRightTextResId by SavedStateDelegate(savedStateHandle, R.string.str100000000000049)

    private val _verificationCodeResult = MutableSharedFlow<Result<Unit>>()
    val verificationCodeResult = _verificationCodeResult.asSharedFlow()

    /**
     * Carries the updatePassword result, typed as LoginResult.
     */
    private val _loginResult = MutableSharedFlow<Result<LoginResult>>()
    val loginResult = _loginResult.asSharedFlow()

    private val userRepository: UserRepositoryImpl get() = GlobalContext.get().get()

    fun updatePwdSendMobileEMailCode(countryCode: String, account: String) {
        viewModelScope.launchCoroutine {
            // countryCode "CN" passes true to sendUpdatePasswordCode, and any other value passes
            // false.
            val result = withContext(Dispatchers.IO) { userRepository.sendUpdatePasswordCode(countryCode == "CN") }
            _verificationCodeResult.emit(result)
        }
    }

    fun mobileEMailUpdatePassword(countryCode: String, code: String, password: String) {
        viewModelScope.launchCoroutine {
            // For "CN" the signed-in account from AuthManager is sent as the mobile argument.
            // Otherwise it is null, and the second argument is always null.
            val mobile = if (countryCode == "CN") GlobalContext.get().get<app.auth.AuthManager>().account else null
            val result = withContext(Dispatchers.IO) { userRepository.updatePassword(mobile, null, code, password) }
            _loginResult.emit(result)
        }
    }
}
