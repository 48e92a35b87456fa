/*
 * Carries a user's profile with every linked UserAccount; the login name and avatar URL may be
 * null.
 */
package com.ixleto.iot.appsdk.libaccount.model

import com.ixleto.iot.appsdk.libcommon.model.UserAccount

data class UserProfileRsp(
    val userId: Long,
    val tenantId: Int,
    val loginName: String?,
    val avatarUrl: String?,
    val language: String,
    val userAccountList: List<UserAccount>
)
