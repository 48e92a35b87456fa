package com.ixleto.iot.appsdk.libaccount.model

/**
 * 修改密码请求
 *
 */
data class UserModifyPwdReq(val oldPassword: String, val newPassword: String)
