/*
 * Describes a verification-code request sent either to a mobile number with its country code or to
 * an email, each carrying a CodeScene.
 */
package com.dratanex.care.domain.model.user

import com.dratanex.care.domain.model.BaseBean

sealed class VerificationCodeRequest {
    abstract val scene: CodeScene

    data class Mobile(
        val mobile: String,
        val countryCode: String,
        override val scene: CodeScene,
    ) : VerificationCodeRequest(), BaseBean

    data class Email(
        val email: String,
        override val scene: CodeScene,
    ) : VerificationCodeRequest(), BaseBean
}
