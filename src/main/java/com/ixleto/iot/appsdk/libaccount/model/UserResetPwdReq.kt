/*
 * Holds a password reset request; all three fields are non-null.
 */
package com.ixleto.iot.appsdk.libaccount.model

data class UserResetPwdReq(
    val account: String,
    val password: String,
    val verifyCode: String ,
)
