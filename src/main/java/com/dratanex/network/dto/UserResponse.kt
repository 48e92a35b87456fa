/*
 * Pairs a UserInfo value with an expire string that defaults to empty.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.care.domain.model.impl.UserInfo

data class UserResponse(
    val expire: String="",
    val value: UserInfo
) : BaseBean
