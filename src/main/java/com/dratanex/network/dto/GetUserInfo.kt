package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean
import user.UserInfo2

/**
 * Both fields are nullable and default to null, so callers must null-check.
 */
data class GetUserInfo(
   val userExtDto: UserInfo2? = null,
   val userDto: String? = null
) : BaseBean
