package com.dratanex.care.domain.model.user

import com.dratanex.care.domain.model.BaseBean

/**
 * 登录请求（sealed class）
 *
 * 四种登录方式：
 * - EmailCode（邮箱验证码登录）：email + code
 * - EmailPassword（邮箱密码登录）：email + password
 * - MobileCode（手机号验证码登录）：mobile + code + countryCode
 * - MobilePassword（手机号密码登录）：mobile + password + countryCode
 */
sealed class LoginRequest {

    /** 邮箱验证码登录 */
    data class EmailCode(
        val email: String,
        val code: String
    ) : LoginRequest(), BaseBean

    /** 邮箱密码登录 */
    data class EmailPassword(
        val email: String,
        val password: String
    ) : LoginRequest(), BaseBean

    /** 手机号验证码登录 */
    data class MobileCode(
        val mobile: String,
        val code: String,
        val countryCode: String
    ) : LoginRequest(), BaseBean

    /** 手机号密码登录 */
    data class MobilePassword(
        val mobile: String,
        val password: String,
        val countryCode: String
    ) : LoginRequest(), BaseBean
}
