/*
 * Holds a session's access token, refresh token and user info, exposed through AuthToken and
 * BaseBean.
 */
package com.dratanex.care.domain.model.session

import com.dratanex.care.domain.model.BaseBean
import app.session.AuthToken
import user.UserInfo2

data class UserSession(
    override val token: String? = "",
    val refreshToken: String? = "",
    override val userInfo: UserInfo2? = null
) : AuthToken, BaseBean
