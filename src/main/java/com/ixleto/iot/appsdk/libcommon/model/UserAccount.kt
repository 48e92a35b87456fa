/*
 * The defaults give an empty account whose type, -1, matches neither documented value.
 */
package com.ixleto.iot.appsdk.libcommon.model

data class UserAccount(
    val account: String = "",
    /** 0：本地 1：匿名 */
    val accountType: Int = -1
)
