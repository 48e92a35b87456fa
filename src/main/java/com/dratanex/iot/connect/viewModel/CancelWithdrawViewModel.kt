/*
 * Sends verification codes and then deletes the account or withdraws consent through the user
 * repository. Each call runs on an IO coroutine, and its Result goes to one of two shared flows:
 * code requests to verificationCodeResult and the final actions to destoryUserResult. The send
 * time, button text and input visibility are kept in the SavedStateHandle.
 */
package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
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
 * Delete the account or withdraw the visitor consent, each confirmed by a code the server sends
 * to the signed-in account. Written from CancelWithdrawActivity's calls.
 */
class CancelWithdrawViewModel(savedStateHandle: SavedStateHandle) : BaseViewModel(savedStateHandle) {

    /**
     * Stays 0 until set. Only the page reads or writes it.
     */
    var verificationCodeSendTime by SavedStateDelegate(savedStateHandle, 0L)
    var verificationCodeRightTextResId by SavedStateDelegate(savedStateHandle, R.string.str100000000000049)
    var isVerificationCodeInputVisible by SavedStateDelegate(savedStateHandle, false)

    /**
     * With no replay or buffer, a result emitted while nothing collects is dropped.
     */
    private val _verificationCodeResult = MutableSharedFlow<Result<Unit>>()
    val verificationCodeResult = _verificationCodeResult.asSharedFlow()

    private val _destoryUserResult = MutableSharedFlow<Result<Unit>>()
    val destoryUserResult = _destoryUserResult.asSharedFlow()

    /**
     * Looked up from Koin on every access.
     */
    private val userRepository: UserRepositoryImpl get() = GlobalContext.get().get()

    /**
     * Shared by all four calls: runs the repository call on Dispatchers.IO and emits its Result,
     * so failures arrive as values.
     */
    private fun run(into: MutableSharedFlow<Result<Unit>>, call: suspend UserRepositoryImpl.() -> Result<Unit>) {
        viewModelScope.launchCoroutine {
            into.emit(withContext(Dispatchers.IO) { userRepository.call() })
        }
    }

    fun destoryUserSendCode() = run(_verificationCodeResult) { sendDestroyCode() }
    fun revokeConsentSendCode() = run(_verificationCodeResult) { sendRevokeConsentCode() }
    /**
     * destroyUser and revokeConsent share one flow, so the page tells them apart only by which one
     * it called.
     */
    fun destroyUser(code: String) = run(_destoryUserResult) { destroyAccount(code) }
    fun revokeConsent(code: String) = run(_destoryUserResult) { revokeConsent(code) }
}
