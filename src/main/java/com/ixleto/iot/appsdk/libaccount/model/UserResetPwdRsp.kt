/*
 * Holds a password reset response: the account and a boolean result.
 */
package com.ixleto.iot.appsdk.libaccount.model

data class UserResetPwdRsp(
    val account: String,
    val retBool: Boolean,
)
