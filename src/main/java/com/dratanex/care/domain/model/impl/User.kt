/*
 * Bundles two token strings and a UserInfo in private properties read through getters; every
 * property has a default, so User() is valid.
 */
package com.dratanex.care.domain.model.impl

import com.dratanex.care.domain.model.BaseBean

data class User(private val token:String = "", private val refreshToken:String ="", private val userInfo: UserInfo = UserInfo()): BaseBean {
    fun getRefreshToken(): String {
        return refreshToken
    }

    fun getToken(): String {
        return token
    }
    fun getUserInfo(): UserInfo {
        return userInfo
    }
}
