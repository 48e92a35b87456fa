package com.dratanex.iot.connect.utils

import com.dratanex.iot.connect.R

/**
 * The account server's error codes and the text each one shows. The screens call it under several
 * names: a message for a toast (errorResId, messageResId, getErrorMessageResId, toStringRes), the
 * tip under the password field (passwordErrorResId, getPasswordTipResId) and the tip under the
 * verification code field (codeErrorResId, getVerificationCodeTipResId). 0 means no text.
 */
object ErrorCodeMapper {
    const val TOKEN_EXPIRED = 100003
    const val NOT_SIGNED_IN = 100004
    const val REFRESH_INVALID = 100009
    const val ACCOUNT_EMPTY = 100101
    const val PASSWORD_EMPTY = 100102
    const val CODE_EMPTY = 100103
    const val CODE_WRONG = 100104
    const val PASSWORD_WRONG = 100105
    const val ACCOUNT_NOT_REGISTERED = 100106
    const val ACCOUNT_EXISTS = 100107

    private val messages = mapOf(
        TOKEN_EXPIRED to R.string.shell_error_session_expired,
        NOT_SIGNED_IN to R.string.shell_error_session_expired,
        REFRESH_INVALID to R.string.shell_error_session_expired,
        ACCOUNT_EMPTY to R.string.shell_error_account_empty,
        PASSWORD_EMPTY to R.string.shell_error_password_empty,
        CODE_EMPTY to R.string.shell_error_code_empty,
        CODE_WRONG to R.string.shell_error_code_wrong,
        PASSWORD_WRONG to R.string.shell_error_password_wrong,
        ACCOUNT_NOT_REGISTERED to R.string.shell_error_account_not_registered,
        ACCOUNT_EXISTS to R.string.shell_error_account_exists,
    )

    fun toStringRes(code: Int): Int = messages[code] ?: 0
    fun errorResId(code: Int): Int = toStringRes(code)
    fun messageResId(code: Int): Int = toStringRes(code)
    fun getErrorMessageResId(code: Int): Int = toStringRes(code)

    fun passwordErrorResId(code: Int): Int =
        if (code == PASSWORD_EMPTY || code == PASSWORD_WRONG) toStringRes(code) else 0
    fun getPasswordTipResId(code: Int): Int = passwordErrorResId(code)

    fun codeErrorResId(code: Int): Int =
        if (code == CODE_EMPTY || code == CODE_WRONG) toStringRes(code) else 0
    fun getVerificationCodeTipResId(code: Int): Int = codeErrorResId(code)
}
