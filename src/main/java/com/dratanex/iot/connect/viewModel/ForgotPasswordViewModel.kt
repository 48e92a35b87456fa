/*
 * Holds the forgot-password screen's form state and runs the two network requests of the reset
 * flow. The form fields are kept through SavedStateDelegate on the SavedStateHandle passed in.
 * Sending a code sets isLoading around a background request and emits its Result on
 * verificationCodeResult. Resetting the password emits its Result on findPassWordResult. Both
 * requests choose the mobile or the email endpoint by whether the country code is exactly "CN".
 */
package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.viewmodel.BaseViewModel
import com.dratanex.iot.connect.R
import com.dratanex.network.client.ApiClient
import com.dratanex.network.dto.BaseUserData
import savedstate.SavedStateDelegate
import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.koin.core.annotation.KoinViewModel

/**
 * 忘记密码ViewModel
 * 状态保存在SavedStateHandle中
 */
@KoinViewModel
class ForgotPasswordViewModel(savedStateHandle: SavedStateHandle) :
    BaseViewModel(savedStateHandle) {

    // 验证码发送时间
    var verificationCodeSendTime by SavedStateDelegate(savedStateHandle, 0L)

    // 验证码右侧文本资源ID
    var verificationCodeRightTextResId by SavedStateDelegate(savedStateHandle, R.string.str100000000000049)

    // 账号验证相关
    var isAccountValidationApplied by SavedStateDelegate(savedStateHandle, false)  // 是否已应用验证逻辑
    var isAccountInputError by SavedStateDelegate(savedStateHandle, false)  // 账号输入是否错误
    /**
     * Defaults to 0, which Android never assigns as a resource ID; the same default is used for
     * passwordTipResId and verificationCodeTipResId.
     */
    var accountTipResId by SavedStateDelegate(savedStateHandle, 0)

    // 密码验证相关
    var isPasswordValidationApplied by SavedStateDelegate(savedStateHandle, false)  // 是否已应用密码验证逻辑
    var isPasswordInputError by SavedStateDelegate(savedStateHandle, false)  // 密码输入是否错误
    var passwordTipResId by SavedStateDelegate(savedStateHandle, 0)

    // 验证码提示
    var isVerificationCodeTipVisible by SavedStateDelegate(savedStateHandle, false)
    var verificationCodeTipResId by SavedStateDelegate(savedStateHandle, 0)

    // 重置按钮是否可用
    var isResetEnabled by SavedStateDelegate(savedStateHandle, false)


    // 加载状态
    private val _isLoading = MutableStateFlow(false)
    /**
     * Read-only view; only findPwdSendMobileEmailCode changes it, setting it true before its
     * request and false after the request returns.
     */
    val isLoading = _isLoading.asStateFlow()

    // 验证码发送结果
    private val _verificationCodeResult =
        MutableSharedFlow<Result<BaseUserData>>()
    /**
     * The flow has no replay, so a result emitted while nothing collects is not delivered to a
     * collector that subscribes later.
     */
    val verificationCodeResult = _verificationCodeResult.asSharedFlow()

    // 找回密码结果
    private val _findPassWordResult =
        MutableSharedFlow<Result<BaseUserData>>()
    val findPassWordResult = _findPassWordResult.asSharedFlow()

    /**
     * 手机邮箱找回密码
     */
    fun findPasswordMobileEmail(countryCode: String, accountNum: String, verifyCode: String, password: String) {
        viewModelScope.launchCoroutine {
            // The request runs on the IO dispatcher, and its Result is handed back to the
            // launching coroutine before being emitted.
            val result = withContext(Dispatchers.IO) {
                // Exact, case-sensitive match: "CN" sends the account as a mobile number, while
                // "cn", "US" or an empty code all take the email branch.
                if (countryCode == "CN") {
                    ApiClient.userApi.mobileFindPassword(
                        mapOf(
                            "mobile" to accountNum,
                            "mobileCode" to verifyCode,
                            "password" to password
                        )
                    )
                } else {
                    ApiClient.userApi.mailFindPassword(
                        mapOf(
                            "email" to accountNum,
                            "emailCode" to verifyCode,
                            "password" to password
                        )
                    )
                }
            }
            // Emit suspends until the current collectors take the value; if there are none, the
            // value is dropped.
            _findPassWordResult.emit(result)
        }
    }

    /**
     * 找回密码中发送验证码
     */
    fun findPwdSendMobileEmailCode(countryCode: String, accountNum: String) {
        viewModelScope.launchCoroutine {
            _isLoading.value = true
            val result = withContext(Dispatchers.IO) {
                if (countryCode == "CN") {
                    ApiClient.userApi.findPwdSendMobileCode(
                        mapOf("mobile" to accountNum)
                    )
                } else {
                    ApiClient.userApi.findPwdSendMailCode(
                        mapOf("email" to accountNum)
                    )
                }
            }
            // Loading is cleared before the emit, so a collector already sees isLoading as false
            // when the result arrives.
            _isLoading.value = false
            _verificationCodeResult.emit(result)
        }
    }
}
