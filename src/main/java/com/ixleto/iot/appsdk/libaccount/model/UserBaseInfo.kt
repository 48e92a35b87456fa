/*
 * User profile data built on the shared UserAccount model; nickname and headImg may be null.
 */
package com.ixleto.iot.appsdk.libaccount.model

import com.ixleto.iot.appsdk.libcommon.model.UserAccount

data class UserBaseInfo(
    val userId: Long,
    val userAccount: UserAccount,
    val nickname: String?,
    val regionId: Int,
    val headImg: String?
)
