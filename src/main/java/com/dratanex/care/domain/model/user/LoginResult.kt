package com.dratanex.care.domain.model.user

import com.dratanex.care.domain.model.BaseBean
import user.UserInfo2

/**
 * 登录结果
 */
data class LoginResult(
    val token: String = "",
    val refreshToken: String = "",
    val userInfo: UserInfo2? = null
) : BaseBean
