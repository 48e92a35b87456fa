package com.dratanex.care.domain.model.user

import com.dratanex.care.domain.model.BaseBean

/**
 * 注册请求（sealed class）
 *
 * 两种注册方式：
 * - Email：email + code + password + countryCode
 * - Mobile：mobile + code + password + countryCode
 */
sealed class RegisterRequest {

    /** 邮箱注册 */
    data class Email(
        val email: String,
        val code: String,
        val password: String,
        val countryCode: String
    ) : RegisterRequest(), BaseBean

    /** 手机号注册 */
    data class Mobile(
        val mobile: String,
        val code: String,
        val password: String,
        val countryCode: String
    ) : RegisterRequest(), BaseBean
}
