/*
 * Holds a nullable UserInfo and a nullable string, both read-only and null by default.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.care.domain.model.impl.UserInfo

data class GetUserInfo(
   val userExtDto: UserInfo? = null,
   val userDto: String? = null
) : BaseBean
